/*
 * Runs the music screen's equalizer: an on/off switch, a button that opens EqualizerDialog, and
 * five vertical sliders with dB labels. User drags set band levels on the static
 * MusicController.equalizer when it exists, and the sliders are saved through NightModeHelper when
 * the drag ends. Dialog changes save the equalizer and re-bind the sliders.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elveto.inoty.free.ActivityMusic;
import com.elveto.inoty.free.MyApp;
import com.elveto.inoty.free.R;
import com.elveto.inoty.free.custom.VerticalSeekBar;

public class EqualizerController implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, EqualizerDialog.EqualizerListener {
	private ImageView equalizerToggle;

	/**
	 * These arrays are parallel: index i pairs sliderIds[i], labelIds[i] and band i.
	 */
	private VerticalSeekBar[] bandSliders;
	private TextView[] bandLabels;

	private int[] labelIds = {R.id.tv_change_1, R.id.tv_change_2, R.id.tv_change_3, R.id.tv_change_4, R.id.tv_change_5};
	private int[] sliderIds = {R.id.sb_1, R.id.sb_2, R.id.sb_3, R.id.sb_4, R.id.sb_5};
	/**
	 * Records whether the latest progress change came from the user, so only user drags are saved
	 * when tracking stops.
	 */
	private boolean seeking;

	private ActivityMusic activity;
	private MyApp app;

	private NightModeHelper prefs;

	public EqualizerController(ActivityMusic activity, MyApp app) {
		this.app = app;
		this.activity = activity;

		prefs = new NightModeHelper(activity);

		activity.findViewById(R.id.tv_more_equalizer).setOnClickListener(this);
		equalizerToggle = (ImageView) activity.findViewById(R.id.im_enable_equalizer);
		equalizerToggle.setOnClickListener(this);
		updateToggleIcon();

		// Setup equalizer controls
		bandLabels = new TextView[5];

		bandSliders = new VerticalSeekBar[5];

		short bands = 5;
		for (int i = 0; i < bands; i++) {
			bandLabels[i] = (TextView) activity.findViewById(labelIds[i]);
			bandLabels[i].setText("0 dB");

			bandSliders[i] = (VerticalSeekBar) activity.findViewById(sliderIds[i]);
			// The slider spans the full band range: a range of -1500 to 1500 gives max 3000, the
			// same value used when no equalizer exists.
			if (MusicController.equalizer != null) {
				final short minEQLevel = MusicController.equalizer.getBandLevelRange()[0];
				final short maxEQLevel = MusicController.equalizer.getBandLevelRange()[1];
				bandSliders[i].setMax(maxEQLevel - minEQLevel);
			} else
				bandSliders[i].setMax(3000);

			bandSliders[i].setOnSeekBarChangeListener(this);
		}
		prefs.bindSliders(bandSliders, bandLabels);
	}

	private void updateToggleIcon() {
		if (app.equalizerOn)
			equalizerToggle.setImageResource(R.drawable.switch_on);
		else
			equalizerToggle.setImageResource(R.drawable.switch_off);
	}

	@Override
	public void onEqualizerUpdated() {
		prefs.saveEqualizer(MusicController.equalizer);
		prefs.bindSliders(bandSliders, bandLabels);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.im_enable_equalizer:
				// The flag flips even without an equalizer; it is applied to the equalizer only if
				// one exists.
				app.equalizerOn = !app.equalizerOn;
				updateToggleIcon();
				if (MusicController.equalizer != null)
					MusicController.equalizer.setEnabled(app.equalizerOn);
				break;
			case R.id.tv_more_equalizer:
				if (MusicController.equalizer != null) {
					EqualizerDialog equalizerDialog = new EqualizerDialog(activity, this);
					equalizerDialog.show();
				} else
					Toast.makeText(activity, "Please play music", Toast.LENGTH_SHORT).show();

				break;
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		seeking = fromUser;
		if (fromUser) {
			for (short i = 0; i < bandSliders.length; i++) {
				if (seekBar.getId() == sliderIds[i]) {
					// Progress is clamped to 0..max, then centred: with max 3000, progress 2100
					// gives 600, shown as "6 dB" because levels are millibels and /100 truncates.
					final int clampedProgress = progress >= 0 ? progress > seekBar.getMax() ? seekBar.getMax() : progress : 0;
					final int newValue = clampedProgress - seekBar.getMax() / 2;
					bandLabels[i].setText(newValue / 100 + " dB");
					if (MusicController.equalizer != null)
						MusicController.equalizer.setBandLevel(i, (short) newValue);
					break; // out of this for loop
				}
			}
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Saves only after a user drag and clears the flag, so a programmatic change before the
		// next touch does not trigger a save.
		if (seeking) {
			seeking = false;
			prefs.saveSliders(bandSliders);
		}
	}
}
