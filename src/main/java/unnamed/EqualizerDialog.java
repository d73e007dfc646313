/*
 * At construction, builds a list dialog of the preset names from the shared static
 * MusicController.equalizer, so a MusicController must exist before this is created.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/** Lists the player's equalizer presets; choosing one sets it on the equalizer. */
public class EqualizerDialog {
	public interface EqualizerListener {
		void onEqualizerUpdated();
	}

	private AlertDialog dialog;

	public EqualizerDialog(Activity activity, final EqualizerListener listener) {
		String[] presets = new String[MusicController.equalizer.getNumberOfPresets()];
		for (short i = 0; i < presets.length; i++)
			presets[i] = MusicController.equalizer.getPresetName(i);
		dialog = new AlertDialog.Builder(activity)
				.setTitle("Presets")
				.setItems(presets, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						MusicController.equalizer.usePreset((short) which);
						// Called only after the preset is applied, so the listener sees the new
						// band levels.
						listener.onEqualizerUpdated();
					}
				})
				.create();
	}

	public void show() {
		dialog.show();
	}
}
