/*
 * Fills rows of a list layout with each SongInfo's title and artist, reusing rows the list hands
 * back. setCurrentPath picks the row to mark and redraws the list.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elveto.inoty.free.R;

import java.util.List;

/** Song rows with title and artist; the row of the current song is marked in the accent colour. */
public class SongAdapter extends ArrayAdapter<SongInfo> {
	private int layout;
	/**
	 * null marks no row, since equals on a path never matches null.
	 */
	private String currentPath;

	public SongAdapter(Context context, int layout, List<SongInfo> songs) {
		super(context, layout, songs);
		this.layout = layout;
	}

	public void setCurrentPath(String path) {
		currentPath = path;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(getContext()).inflate(layout, parent, false);
		SongInfo song = getItem(position);
		TextView title = (TextView) convertView.findViewById(R.id.tv_title_item);
		title.setText(song.getTitle());
		// Both colours are set, so a recycled row loses an old mark; the match is by file path,
		// not by position.
		title.setTextColor(song.getPath().equals(currentPath) ? Color.parseColor("#FD2E56") : Color.WHITE);
		((TextView) convertView.findViewById(R.id.tv_artist_item)).setText(song.getArtist());
		return convertView;
	}
}
