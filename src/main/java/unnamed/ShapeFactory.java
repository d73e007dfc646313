package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.provider.Settings;

/** Small helpers of the panel and the music screen. */
public class ShapeFactory {

	/** The rounded background of a control that is on. */
	public static Drawable createRoundRect(int color, Context context) {
		GradientDrawable shape = new GradientDrawable();
		shape.setColor(color);
		// 12 dp turned into pixels for the screen's density.
		shape.setCornerRadius(12 * context.getResources().getDisplayMetrics().density);
		return shape;
	}

	/** Milliseconds as m:ss, e.g. 65000 gives "1:05". */
	public static String formatTime(long ms) {
		long seconds = ms / 1000;
		// Minutes are not wrapped into hours: 3725000 gives "62:05".
		return String.format("%d:%02d", seconds / 60, seconds % 60);
	}

	/** Writes the auto-rotate setting: on lets the screen rotate. */
	public static void setAutoRotate(boolean on, Context context) {
		// Writing system settings needs the write-settings permission; without it, the call throws
		// a SecurityException.
		Settings.System.putInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, on ? 1 : 0);
	}
}
