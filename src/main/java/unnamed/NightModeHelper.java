package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.audiofx.Equalizer;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The app's settings store: guide, panel service and night mode flags, the chosen shortcut apps
 * and the saved equalizer band levels (millibels, 0 when never saved).
 */
public class NightModeHelper {
	private SharedPreferences prefs;

	public NightModeHelper(Context context) {
		prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
	}

	public boolean isGuideShown() {
		return prefs.getBoolean("guide_shown", false);
	}

	public void markGuideShown() {
		prefs.edit().putBoolean("guide_shown", true).apply();
	}

	public boolean isServiceEnabled() {
		return prefs.getBoolean("service_enabled", false);
	}

	public void setServiceEnabled(boolean enabled) {
		prefs.edit().putBoolean("service_enabled", enabled).apply();
	}

	public boolean isNightModeOn() {
		return prefs.getBoolean("night_mode", false);
	}

	public void setNightModeOn(boolean on) {
		prefs.edit().putBoolean("night_mode", on).apply();
	}

	/** Selections are kept as "package/activity" lines, in the order they were chosen. */
	public ArrayList<AppSelection> getSelections() {
		ArrayList<AppSelection> selections = new ArrayList<>();
		// An empty store gives one empty line, which fails the two-part check below; with no lines
		// left, the list is empty.
		for (String line : prefs.getString("apps", "").split("\n")) {
			String[] parts = line.split("/");
			// A line that is not exactly package/activity is skipped, so a name holding "/" would
			// be lost.
			if (parts.length == 2)
				selections.add(new AppSelection(parts[0], parts[1]));
		}
		return selections;
	}

	public void saveSelections(ArrayList<AppSelection> selections) {
		StringBuilder lines = new StringBuilder();
		for (AppSelection selection : selections)
			lines.append(selection.getPackageName()).append('/').append(selection.getActivityName()).append('\n');
		prefs.edit().putString("apps", lines.toString()).apply();
	}

	public void saveSliders(SeekBar[] sliders) {
		SharedPreferences.Editor editor = prefs.edit();
		for (int i = 0; i < sliders.length; i++)
			editor.putInt("band_" + i, sliders[i].getProgress() - sliders[i].getMax() / 2);
		editor.apply();
	}

	/** Same rule as EqualizerController: level = progress - max/2, shown as level/100 dB. */
	public void bindSliders(SeekBar[] sliders, TextView[] labels) {
		for (int i = 0; i < sliders.length; i++) {
			int level = prefs.getInt("band_" + i, 0);
			// A level of 0 puts the slider in the middle.
			sliders[i].setProgress(level + sliders[i].getMax() / 2);
			// Integer division: 550 shows "5 dB" and -150 shows "-1 dB".
			labels[i].setText(level / 100 + " dB");
		}
	}

	/** Saves the equalizer's current band levels, e.g. after a preset was chosen. */
	public void saveEqualizer(Equalizer equalizer) {
		SharedPreferences.Editor editor = prefs.edit();
		for (short i = 0; i < equalizer.getNumberOfBands(); i++)
			editor.putInt("band_" + i, equalizer.getBandLevel(i));
		editor.apply();
	}

	/** Sets the saved band levels on a new equalizer. */
	public void restoreEqualizer(Equalizer equalizer) {
		for (short i = 0; i < equalizer.getNumberOfBands(); i++)
			equalizer.setBandLevel(i, (short) prefs.getInt("band_" + i, 0));
	}
}
