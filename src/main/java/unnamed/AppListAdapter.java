/*
 * Binds a list of AppEntry to grid cells and reports taps by position to a listener. It never
 * changes an entry itself, so the marked background moves only after the listener updates the
 * entry and the list is rebound. The list is kept by reference, so the caller's changes to it show
 * on the next bind.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elveto.inoty.free.R;

import java.util.ArrayList;

/** The chooser's grid: icon and label of each app, a chosen one on a marked background. */
public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.Holder> {
	public interface Listener {
		void onAppToggled(int position);
	}

	private Context context;
	private ArrayList<AppEntry> apps;
	private Listener listener;

	public AppListAdapter(Context context, ArrayList<AppEntry> apps, Listener listener) {
		this.context = context;
		this.apps = apps;
		this.listener = listener;
	}

	@Override
	public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new Holder(LayoutInflater.from(context).inflate(R.layout.item_app, parent, false));
	}

	@Override
	public void onBindViewHolder(Holder holder, int position) {
		AppEntry app = apps.get(position);
		PackageManager pm = context.getPackageManager();
		holder.icon.setImageDrawable(app.getIcon());
		try {
			// The label is looked up from the package on every bind; an app that is gone falls
			// back to its package name.
			holder.label.setText(pm.getApplicationLabel(pm.getApplicationInfo(app.getPackageName(), 0)));
		} catch (PackageManager.NameNotFoundException e) {
			holder.label.setText(app.getPackageName());
		}
		// 0 is transparent; setting it on unchosen cells clears the mark a recycled cell may still
		// carry.
		holder.itemView.setBackgroundColor(app.isSelected() ? 0xFF1E88E5 : 0);
	}

	@Override
	public int getItemCount() {
		return apps.size();
	}

	class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
		ImageView icon;
		TextView label;

		Holder(View view) {
			super(view);
			icon = (ImageView) view.findViewById(R.id.im_icon);
			label = (TextView) view.findViewById(R.id.tv_label);
			view.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			// getLayoutPosition is the position as currently laid out, which can differ from the
			// adapter's position while updates are pending.
			listener.onAppToggled(getLayoutPosition());
		}
	}
}
