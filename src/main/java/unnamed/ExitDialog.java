/*
 * Wraps a confirm dialog and a stored flag in the "settings" preferences, the same file the
 * settings store uses. Callers check shouldExitDirectly before calling show.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

/** Asks before the app is left, until the user has once confirmed; from then on back exits at once. */
public class ExitDialog {
	public interface Listener {
		void onExitConfirmed();
	}

	private SharedPreferences prefs;
	private AlertDialog dialog;

	public ExitDialog(Activity activity, final Listener listener) {
		prefs = activity.getSharedPreferences("settings", Context.MODE_PRIVATE);
		dialog = new AlertDialog.Builder(activity)
				.setMessage("Exit the app?")
				.setPositiveButton("Exit", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						// The flag is written before the listener runs, and only this button
						// writes it; Cancel just closes the dialog.
						prefs.edit().putBoolean("exit_confirmed", true).apply();
						listener.onExitConfirmed();
					}
				})
				.setNegativeButton("Cancel", null)
				.create();
	}

	public boolean shouldExitDirectly() {
		// Returns false until the first confirmation, then true from then on, since nothing here
		// clears the flag.
		return prefs.getBoolean("exit_confirmed", false);
	}

	public void show() {
		dialog.show();
	}
}
