/*
 * Supplies a ViewPager with one ImageView per drawable in pages. Each page is created when the
 * pager asks for it and removed when the pager lets it go.
 */
package unnamed;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elveto.inoty.free.R;

/** The three pages of the first-run guide. */
public class GuidePagerAdapter extends PagerAdapter {
	private int[] pages = {R.drawable.guide_1, R.drawable.guide_2, R.drawable.guide_3};
	private Context context;

	public GuidePagerAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return pages.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as its key, so a page matches its key by
		// identity.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView page = new ImageView(context);
		page.setImageResource(pages[position]);
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The key is the view added in instantiateItem, so this cast always holds.
		container.removeView((View) object);
	}
}
