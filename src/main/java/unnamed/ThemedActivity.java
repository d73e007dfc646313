package unnamed;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

/** A screen drawn over the phone's wallpaper: backgroundBitmap is the wallpaper, or null. */
public class ThemedActivity extends BaseActivity {
	protected Bitmap backgroundBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Drawable wallpaper = WallpaperManager.getInstance(this).getDrawable();
		// Only a bitmap wallpaper is kept; a null drawable or any other kind of drawable leaves
		// backgroundBitmap null.
		if (wallpaper instanceof BitmapDrawable)
			backgroundBitmap = ((BitmapDrawable) wallpaper).getBitmap();
	}
}
