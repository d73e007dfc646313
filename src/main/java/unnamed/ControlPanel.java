/*
 * Runs a quick-settings panel for a service. It copies system state into icons and seek bars:
 * Wi-Fi, Bluetooth, airplane mode, ringer, rotation, night mode, brightness and stream volumes. It
 * turns taps into settings writes, activity launches or music commands. The constructor registers
 * a broadcast receiver and starts loading songs, but bindViews must run before any method that
 * touches views, because view fields are assigned only there. refreshAll returns the panel to its
 * main scroll view and re-reads every state, while onBarTouched swaps to the detailed brightness
 * or volume layout. MusicController drives playback and calls back onPlaybackChanged to refresh
 * the song text.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.provider.AlarmClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elveto.inoty.free.ActivityMusic;
import com.elveto.inoty.free.MyApp;
import com.elveto.inoty.free.R;
import com.elveto.inoty.free.custom.CustomLayout;
import com.elveto.inoty.free.custom.CustomScrollView;
import com.elveto.inoty.free.custom.MyViewBG;
import com.elveto.inoty.free.service.MyService;
import com.elveto.inoty.free.service.ServiceNight;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ControlPanel implements View.OnClickListener, View.OnLongClickListener, MusicController.PlaybackListener, CustomLayout.AppPickListener, MyViewBG.SeekListener {
	private ImageView airplaneIcon, ringerIcon, wifiIcon, bluetoothIcon, rotateIcon, nightIcon, playIcon;
	private CustomScrollView mainScroll;
	private LinearLayout brightnessLayout, volumeMoreLayout, autoBrightnessLayout, autoBrightnessMoreLayout;
	private CustomLayout appLayout;
	/**
	 * Both are fetched from the audio service; ringer code uses the first and stream-volume code
	 * the second.
	 */
	private AudioManager ringerAudioManager, volumeAudioManager;

	/**
	 * Last screen brightness mode read from settings, manual at first. The auto-brightness click
	 * handler toggles from this cached value, so it must be refreshed by
	 * updateAutoBrightnessBackground before the toggle is trusted.
	 */
	private int brightnessMode = Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL;
	/**
	 * flashOn tracks whether the torch was switched on; flashCamera is assigned only on the
	 * turning-on path of the flash click.
	 */
	private Camera flashCamera;
	private boolean flashOn;
	/**
	 * Each case re-reads the live state instead of the intent extras, so whatever the broadcast
	 * carries, the icon shows the current setting.
	 */
	public BroadcastReceiver statusReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A null intent or null action returns without touching any view.
			if(intent != null) {
				String action = intent.getAction();
				if(action == null)
					return;
				switch(action) {
					case WifiManager.WIFI_STATE_CHANGED_ACTION:
						updateWifiIcon(wifiManager.isWifiEnabled());
						break;
					case BluetoothAdapter.ACTION_STATE_CHANGED:
						updateBluetoothIcon(bluetoothAdapter.isEnabled());
						break;
					case Intent.ACTION_AIRPLANE_MODE_CHANGED:
						// Purple rounded background means airplane mode is on; otherwise the
						// shared off drawable is used, as in the other toggles.
						if(isAirplaneModeOn())
							airplaneIcon.setBackground(ShapeFactory.createRoundRect(Color.parseColor("#AB47BC"), service));
						else
							airplaneIcon.setBackgroundResource(R.drawable.bg_item_off);
						break;
				}
			}
		}
	};

	private WifiManager wifiManager;
	private BluetoothAdapter bluetoothAdapter;

	private MyApp app;
	private MusicController musicController;
	private MyViewBG mainVolumeBar, mainBrightnessBar, brightnessBar, systemVolumeBar, musicVolumeBar, ringtoneVolumeBar;
	private TextView songNameText, albumNameText;
	private MyService service;

	/**
	 * Order matters: managers first, then the receiver, then the music controller, whose listener
	 * is this panel; the song list arrives later on the loader's callback.
	 */
	public ControlPanel(MyService service) {
		this.service = service;
		ringerAudioManager = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);

		wifiManager = (WifiManager) service.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		// On devices without Bluetooth this is null, which is why refreshAll, bindViews and the
		// Bluetooth click check it.
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		volumeAudioManager = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);

		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		// From here on broadcasts can reach statusReceiver, which paints icon views that only
		// bindViews assigns.
		service.registerReceiver(statusReceiver, filter);

		app = (MyApp) service.getApplication();
		musicController = new MusicController(service, app, this);

		// Songs are stored on the app even when empty, but the controller is initialised and the
		// text filled only for a non-empty list, because updateSongInfo indexes into app.songs.
		new SongLoader(service, new SongLoader.SongsLoadedListener() {
			@Override
			public void onSongsLoaded(ArrayList<SongInfo> songsList) {
				app.setSongs(songsList);
				if(app.songs.size() > 0) {
					musicController.init();
					updateSongInfo();
				}
			}
		}).execute();
	}

	/**
	 * Enabled gives a blue rounded background, disabled the shared off drawable.
	 */
	private void updateWifiIcon(boolean enabled) {
		if(enabled)
			wifiIcon.setBackground(ShapeFactory.createRoundRect(Color.parseColor("#2196F3"), service));
		else
			wifiIcon.setBackgroundResource(R.drawable.bg_item_off);
	}

	/**
	 * The bar gets the complement of the volume percentage, truncated by integer division: max 15
	 * and current 6 give 6*100/15 = 40, so progress 60.
	 */
	private void updateVolumeBar(MyViewBG bar, int stream) {
		int maxVolume, processValue;
		maxVolume = volumeAudioManager.getStreamMaxVolume(stream);
		processValue = 100 - (volumeAudioManager.getStreamVolume(stream) * 100 / maxVolume);
		bar.setProgress(processValue);
	}

	private void updateBluetoothIcon(boolean enabled) {
		if(enabled)
			bluetoothIcon.setBackground(ShapeFactory.createRoundRect(Color.parseColor("#FB8C00"), service));
		else
			bluetoothIcon.setBackgroundResource(R.drawable.bg_item_off);
	}

	/**
	 * Same complement as volume: brightness 128 gives 128*100/256 = 50, so progress 50. If the
	 * setting is missing, the bar keeps its old progress.
	 */
	private void updateBrightnessBar(MyViewBG bar) {
		try {
			int brightness = Settings.System.getInt(
					service.getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS);
			int processValue = 100 - (brightness * 100 / 256);
			bar.setProgress(processValue);
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The Global key is read through Settings.System with default 0, and only an exact 1 counts as
	 * on.
	 */
	private boolean isAirplaneModeOn() {
		return Settings.System.getInt(service.getContentResolver(),
				Settings.Global.AIRPLANE_MODE_ON, 0) == 1;
	}

	/**
	 * A ringer mode outside these three leaves the icon unchanged.
	 */
	private void updateRingerIcon() {
		switch (ringerAudioManager.getRingerMode()) {
			case AudioManager.RINGER_MODE_NORMAL:
				ringerIcon.setImageResource(R.drawable.ic_ring);
				break;

			case AudioManager.RINGER_MODE_SILENT:
				ringerIcon.setImageResource(R.drawable.ic_silent);
				break;

			case AudioManager.RINGER_MODE_VIBRATE:
				ringerIcon.setImageResource(R.drawable.ic_vibration);
				break;
		}
	}

	/**
	 * 1 means auto-rotate is on; a missing setting defaults to 0 and shows the locked icon.
	 */
	private void updateRotationIcon() {
		int rotatePref = Settings.System.getInt(service.getContentResolver(),
				Settings.System.ACCELEROMETER_ROTATION, 0);
		if (rotatePref == 1)
			rotateIcon.setImageResource(R.drawable.ic_lock_rotate_ena);
		else
			rotateIcon.setImageResource(R.drawable.ic_lock_rotate);
	}

	/**
	 * A fresh helper reads the stored night flag on every call, so the icon follows whatever was
	 * last saved.
	 */
	private void updateNightIcon() {
		NightModeHelper nightHelper = new NightModeHelper(service);

		if (nightHelper.isNightModeOn())
			nightIcon.setImageResource(R.drawable.ic_night_ena);
		else
			nightIcon.setImageResource(R.drawable.ic_night);
	}

	/**
	 * Refreshes the cached brightnessMode used by the auto-brightness click. If the read fails,
	 * the previous cached value stays, and any value other than manual paints the automatic
	 * background.
	 */
	private void updateAutoBrightnessBackground() {
		try {
			brightnessMode = Settings.System.getInt(service.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (brightnessMode == Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) {
			autoBrightnessLayout.setBackgroundResource(R.drawable.bg_black);
			autoBrightnessMoreLayout.setBackgroundResource(R.drawable.bg_black);
		} else {
			autoBrightnessLayout.setBackgroundResource(R.drawable.bg_auto_brightness);
			autoBrightnessMoreLayout.setBackgroundResource(R.drawable.bg_auto_brightness);
		}
	}

	/**
	 * Assumes app.songs is non-empty and currentIndex is in range; currentIndex is a slot of
	 * playOrder. Selection is required for the marquee to scroll.
	 */
	private void updateSongInfo() {
		// Example: playOrder [4, 0, 3] with currentIndex 2 shows song 3 of app.songs.
		SongInfo song = app.songs.get(app.playOrder.get(app.currentIndex));
		songNameText.setText(song.getTitle());
		songNameText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		songNameText.setSingleLine(true);
		songNameText.setSelected(true);

		albumNameText.setText(song.getAlbum());
		albumNameText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		albumNameText.setSingleLine(true);
		albumNameText.setSelected(true);
		updatePlayIcon();
	}

	/**
	 * The pause image shows while playing, so the button offers the opposite action.
	 */
	private void updatePlayIcon() {
		if (app.playing)
			playIcon.setImageResource(R.drawable.sel_pause);
		else
			playIcon.setImageResource(R.drawable.sel_play);
	}

	/**
	 * Called to reset the panel. Only views whose visibility actually changes are animated, so
	 * repeated calls do not replay fades. The detail bars are not refreshed here; onBarTouched
	 * reads them when their layout opens.
	 */
	public void refreshAll() {
		if (brightnessLayout.getVisibility() == View.VISIBLE) {
			brightnessLayout.setVisibility(View.GONE);
			brightnessLayout.startAnimation(AnimationUtils.loadAnimation(service, android.R.anim.fade_out));
		}
		if (volumeMoreLayout.getVisibility() == View.VISIBLE) {
			volumeMoreLayout.setVisibility(View.GONE);
			volumeMoreLayout.startAnimation(AnimationUtils.loadAnimation(service, android.R.anim.fade_out));
		}

		if (mainScroll.getVisibility() == View.GONE) {
			mainScroll.setVisibility(View.VISIBLE);
			mainScroll.startAnimation(AnimationUtils.loadAnimation(service, android.R.anim.fade_in));
		}

		// Only the two main bars are read here; the state repaint below matches the end of
		// bindViews.
		updateBrightnessBar(mainBrightnessBar);
		updateVolumeBar(mainVolumeBar, AudioManager.STREAM_MUSIC);

		if (isAirplaneModeOn())
			airplaneIcon.setBackground(ShapeFactory.createRoundRect(Color.parseColor("#AB47BC"), service));
		else
			airplaneIcon.setBackgroundResource(R.drawable.bg_item_off);

		if (bluetoothAdapter != null)
			updateBluetoothIcon(bluetoothAdapter.isEnabled());
		updateWifiIcon(wifiManager.isWifiEnabled());

		updateRingerIcon();
		updateRotationIcon();
		updateNightIcon();
		updateAutoBrightnessBackground();
	}

	/**
	 * Looks up every view, makes this object their click, long-click and seek listener, and paints
	 * the initial state. It must run before refreshAll, the receiver's broadcasts or any playback
	 * callback.
	 */
	public void bindViews(View panel) {
		volumeMoreLayout = (LinearLayout) panel.findViewById(R.id.ll_volume_more);
		brightnessLayout = (LinearLayout) panel.findViewById(R.id.ll_brightness);

		autoBrightnessMoreLayout = (LinearLayout) panel.findViewById(R.id.ll_auto_more);
		autoBrightnessMoreLayout.setOnClickListener(this);

		mainScroll = (CustomScrollView) panel.findViewById(R.id.list);

		airplaneIcon = (ImageView) panel.findViewById(R.id.im_air);
		// The ringer toggle lives on the im_data view, and onClick dispatches the ringer cycle on
		// that id.
		ringerIcon = (ImageView) panel.findViewById(R.id.im_data);
		wifiIcon = (ImageView) panel.findViewById(R.id.im_wifi);
		bluetoothIcon = (ImageView) panel.findViewById(R.id.im_blu);
		rotateIcon = (ImageView) panel.findViewById(R.id.im_rotate);
		nightIcon = (ImageView) panel.findViewById(R.id.im_night);

		airplaneIcon.setOnClickListener(this);
		ringerIcon.setOnClickListener(this);
		wifiIcon.setOnClickListener(this);
		bluetoothIcon.setOnClickListener(this);
		rotateIcon.setOnClickListener(this);
		nightIcon.setOnClickListener(this);

		autoBrightnessLayout = (LinearLayout) panel.findViewById(R.id.ll_auto);
		autoBrightnessLayout.setOnClickListener(this);
		playIcon = (ImageView) panel.findViewById(R.id.im_play);

		panel.findViewById(R.id.im_flash).setOnClickListener(this);
		panel.findViewById(R.id.im_time).setOnClickListener(this);
		panel.findViewById(R.id.im_cal).setOnClickListener(this);
		panel.findViewById(R.id.im_camera).setOnClickListener(this);
		panel.findViewById(R.id.im_pre).setOnClickListener(this);
		playIcon.setOnClickListener(this);
		panel.findViewById(R.id.im_next).setOnClickListener(this);

		songNameText = (TextView) panel.findViewById(R.id.tv_name_song);
		albumNameText = (TextView) panel.findViewById(R.id.tv_album_song);

		appLayout = (CustomLayout) panel.findViewById(R.id.ll_app);
		appLayout.setClickAppResult(this);
		// Apps are loaded only when stored selections exist; refreshAppLayout reloads them
		// unconditionally later.
		NightModeHelper prefs = new NightModeHelper(service);
		ArrayList<AppSelection> selections = prefs.getSelections();
		if (selections.size() > 0)
			appLayout.loadApps();

		// Only the music area gets a long-click listener, and onLongClick opens the music screen
		// from it.
		panel.findViewById(R.id.ll_music).setOnLongClickListener(this);

		// All six bars share this listener; onSeekProgress and onBarTouched tell them apart by
		// view id, and each bar's two bitmaps are decoded separately.
		mainBrightnessBar = (MyViewBG) panel.findViewById(R.id.view_b);
		mainBrightnessBar.setOnTouchViewSeekBar(this);
		mainBrightnessBar.setIcons(BitmapFactory.decodeResource(service.getResources(), R.drawable.ic_sun_w),
				BitmapFactory.decodeResource(service.getResources(), R.drawable.ic_sun_b));

		mainVolumeBar = (MyViewBG) panel.findViewById(R.id.view_v);
		mainVolumeBar.setOnTouchViewSeekBar(this);
		mainVolumeBar.setIcons(BitmapFactory.decodeResource(service.getResources(), R.drawable.ic_volume_w),
				BitmapFactory.decodeResource(service.getResources(), R.drawable.ic_volume_b));

		brightnessBar = (MyViewBG) panel.findViewById(R.id.view_brightness);
		brightnessBar.setOnTouchViewSeekBar(this);
		brightnessBar.setIcons(BitmapFactory.decodeResource(service.getResources(), R.drawable.ic_sun_w),
				BitmapFactory.decodeResource(service.getResources(), R.drawable.ic_sun_b));

		systemVolumeBar = (MyViewBG) panel.findViewById(R.id.view_system);
		systemVolumeBar.setOnTouchViewSeekBar(this);
		systemVolumeBar.setIcons(BitmapFactory.decodeResource(service.getResources(), R.drawable.ic_volume_w),
				BitmapFactory.decodeResource(service.getResources(), R.drawable.ic_volume_b));

		musicVolumeBar = (MyViewBG) panel.findViewById(R.id.view_music);
		musicVolumeBar.setOnTouchViewSeekBar(this);
		musicVolumeBar.setIcons(BitmapFactory.decodeResource(service.getResources(), R.drawable.ic_volume_w),
				BitmapFactory.decodeResource(service.getResources(), R.drawable.ic_volume_b));

		ringtoneVolumeBar = (MyViewBG) panel.findViewById(R.id.view_ringtone);
		ringtoneVolumeBar.setOnTouchViewSeekBar(this);
		ringtoneVolumeBar.setIcons(BitmapFactory.decodeResource(service.getResources(), R.drawable.ic_volume_w),
				BitmapFactory.decodeResource(service.getResources(), R.drawable.ic_volume_b));

		// The initial paint is the same state read that refreshAll repeats each time the panel is
		// reset.
		updateBrightnessBar(mainBrightnessBar);
		updateVolumeBar(mainVolumeBar, AudioManager.STREAM_MUSIC);

		if (isAirplaneModeOn())
			airplaneIcon.setBackground(ShapeFactory.createRoundRect(Color.parseColor("#AB47BC"), service));
		else
			airplaneIcon.setBackgroundResource(R.drawable.bg_item_off);

		if (bluetoothAdapter != null)
			updateBluetoothIcon(bluetoothAdapter.isEnabled());
		updateWifiIcon(wifiManager.isWifiEnabled());

		updateRingerIcon();
		updateRotationIcon();
		updateNightIcon();
		updateAutoBrightnessBackground();
	}

	/**
	 * Locks the sliding panel and the scroll view so a drag on a bar does not move them;
	 * onSeekStop undoes both, so the two calls must stay paired.
	 */
	@Override
	public void onSeekStart(MyViewBG bar) {
		service.getSlidingLayout().setTouchEnabled(false);
		mainScroll.setEnableScrolling(false);
	}

	@Override
	public void onSeekProgress(MyViewBG bar, int progress) {
		// The main and detailed bar of each kind write the same setting. Progress is used
		// directly, with no complement as in the read path.
		switch (bar.getId()) {
			case R.id.view_brightness:
			case R.id.view_b:
				// Manual mode is forced before the level is written, so the new level is the one
				// in effect. brightnessMode and the auto-brightness backgrounds are not updated
				// here; the next updateAutoBrightnessBackground call updates them.
				Settings.System.putInt(service.getContentResolver(),
						Settings.System.SCREEN_BRIGHTNESS_MODE,
						Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
				Settings.System.putInt(service.getContentResolver(),
						Settings.System.SCREEN_BRIGHTNESS, 255 * progress / 100);
				break;

			case R.id.view_v:
			case R.id.view_music:
				// Example: max 15 and progress 50 give 7 after truncation. Flags 0 means no system
				// volume UI is shown.
				volumeAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
						volumeAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * progress / 100, 0);
				break;

			case R.id.view_system:
				volumeAudioManager.setStreamVolume(AudioManager.STREAM_SYSTEM,
						volumeAudioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM) * progress / 100, 0);
				break;

			case R.id.view_ringtone:
				volumeAudioManager.setStreamVolume(AudioManager.STREAM_RING,
						volumeAudioManager.getStreamMaxVolume(AudioManager.STREAM_RING) * progress / 100, 0);
				break;
		}
	}

	/**
	 * The panel collapses first and the launch is posted 200 ms later on a Handler bound to the
	 * calling thread's looper.
	 */
	@Override
	public void launchPackage(final String packageName) {
		service.getSlidingLayout().setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent launchIntent = service.getPackageManager().getLaunchIntentForPackage(packageName);
				// An app removed or without a launcher since the icons were laid out opens nothing.
				if (launchIntent == null)
					return;
				// NEW_TASK is needed because the start comes from a service context, not an
				// activity.
				launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				service.startActivity(launchIntent);

			}
		}, 200);
	}

	@Override
	public void onSeekStop(MyViewBG bar) {
		service.getSlidingLayout().setTouchEnabled(true);
		mainScroll.setEnableScrolling(true);
	}

	/**
	 * Dispatches on view id; the state toggles below either repaint their own icon or rely on the
	 * receiver.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.im_wifi:
				// No icon change here; the icon updates when the Wi-Fi state broadcast reaches
				// statusReceiver.
				wifiManager.setWifiEnabled(!wifiManager.isWifiEnabled());
				break;

			case R.id.im_blu:
				// bluetoothAdapter is null on devices without Bluetooth.
				if (bluetoothAdapter == null)
					break;
				// As with Wi-Fi, the icon is repainted by the ACTION_STATE_CHANGED broadcast.
				if (bluetoothAdapter.isEnabled())
					bluetoothAdapter
							.disable();
				else
					bluetoothAdapter.enable();
				break;

			case R.id.im_pre:
				musicController.previous();
				break;

			case R.id.im_next:
				musicController.next();
				break;

			case R.id.im_data:
				// Cycles normal to vibrate to silent to normal. The icon is set directly because
				// no ringer broadcast is registered.
				switch (ringerAudioManager.getRingerMode()) {
					case AudioManager.RINGER_MODE_NORMAL:
						ringerAudioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
						ringerIcon.setImageResource(R.drawable.ic_vibration);
						break;
					case AudioManager.RINGER_MODE_SILENT:
						ringerAudioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
						ringerIcon.setImageResource(R.drawable.ic_ring);
						break;
					case AudioManager.RINGER_MODE_VIBRATE:
						ringerAudioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
						ringerIcon.setImageResource(R.drawable.ic_silent);
						break;
				}
				break;

			case R.id.im_rotate:
				// Flips the rotation setting, then repaints the icon from the setting as it now
				// reads.
				int rotatePref = Settings.System.getInt(service.getContentResolver(),
						Settings.System.ACCELEROMETER_ROTATION, 0);
				ShapeFactory.setAutoRotate(rotatePref != 1, service);
				updateRotationIcon();
				break;

			case R.id.im_flash:
				// The flag goes back to off when the camera is held by another app or there is no
				// rear camera. Torch mode needs a running preview to light on many devices.
				flashOn = !flashOn;
				if (flashOn) {
					try {
						flashCamera = Camera.open();
					} catch (RuntimeException e) {
						flashCamera = null;
					}
					if (flashCamera == null) {
						flashOn = false;
						break;
					}
					Camera.Parameters parameters = flashCamera.getParameters();

					// Torch parameters are applied before startPreview.
					parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
					flashCamera.setParameters(parameters);
					flashCamera.startPreview();
				} else {
					// Turning off stops the preview and releases the camera so it can be opened
					// again.
					flashCamera.stopPreview();
					flashCamera.release();
				}
				break;

			case R.id.im_air:
				// Airplane mode is not toggled here; the panel collapses and the wireless settings
				// screen opens.
				service.getSlidingLayout().setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
				Intent airplaneModeIntent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
				airplaneModeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				service.startActivity(airplaneModeIntent);
				break;

			case R.id.im_time:
				Intent alarmIntent = new Intent(AlarmClock.ACTION_SET_ALARM);
				alarmIntent.putExtra(AlarmClock.EXTRA_MESSAGE, "New Alarm");
				alarmIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				service.startActivity(alarmIntent);
				service.getSlidingLayout().setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
				break;

			case R.id.im_cal:
				// Each map holds appName and packageName, but only packageName is read back.
				ArrayList<HashMap<String, Object>> apps = new ArrayList<HashMap<String, Object>>();
				PackageManager pm = service.getPackageManager();
				List<PackageInfo> packages = pm.getInstalledPackages(0);
				for (PackageInfo pi : packages) {
					// Picks the first installed package with a launcher whose name contains
					// "calcul"; the break stops at one match, so the list holds at most one entry.
					// If nothing matches, the panel just collapses.
					if (pi.packageName.toLowerCase().contains("calcul") && pm.getLaunchIntentForPackage(pi.packageName) != null) {
						HashMap<String, Object> appInfo = new HashMap<>();
						appInfo.put("appName", pi.applicationInfo.loadLabel(pm));
						appInfo.put("packageName", pi.packageName);
						apps.add(appInfo);
						break;
					}
				}
				if (apps.size() > 0) {
					Intent launchIntent = pm.getLaunchIntentForPackage((String) apps.get(0).get("packageName"));
					// setFlags replaces any existing flags, then NEW_TASK is added, leaving
					// SINGLE_TOP plus NEW_TASK.
					launchIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					service.startActivity(launchIntent);
				}
				service.getSlidingLayout().setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
				break;

			case R.id.im_camera:
				Intent cameraIntent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
				cameraIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				service.startActivity(cameraIntent);
				service.getSlidingLayout().setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
				break;

			case R.id.im_play:
				// The action is chosen from app.playing, then the icon is repainted from
				// app.playing again.
				if (app.playing)
					musicController.pause();
				else
					musicController.play();
				updatePlayIcon();
				break;

			case R.id.im_night:
				// Flips the stored night flag and repaints, then sends the night action to
				// ServiceNight so it applies the change.
				NightModeHelper nightHelper = new NightModeHelper(service);
				nightHelper.setNightModeOn(!nightHelper.isNightModeOn());
				updateNightIcon();
				Intent nightIntent = new Intent(service, ServiceNight.class);
				nightIntent.setAction("night");
				service.startService(nightIntent);
				break;

			case R.id.ll_auto_more:
			case R.id.ll_auto:
				// Toggles from the cached brightnessMode, then re-reads the setting to refresh the
				// cache and backgrounds.
				if (brightnessMode == Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL)
					Settings.System.putInt(service.getContentResolver(),
							Settings.System.SCREEN_BRIGHTNESS_MODE,
							Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
				else
					Settings.System.putInt(service.getContentResolver(),
							Settings.System.SCREEN_BRIGHTNESS_MODE,
							Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
				updateAutoBrightnessBackground();
				break;
		}
	}

	@Override
	public boolean onLongClick(View v) {
		// The panel collapses for any long-pressed view, and returning true consumes the press so
		// no click follows.
		service.getSlidingLayout().setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
		switch (v.getId()) {
			case R.id.ll_music:
				// Same 200 ms delay as launchPackage, letting the collapse start before the
				// activity opens.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						Intent musicIntent = new Intent(service, ActivityMusic.class);
						musicIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						service.startActivity(musicIntent);
					}
				}, 200);
				break;
		}
		return true;
	}

	/**
	 * Reloads the app layout whether or not selections exist, unlike bindViews.
	 */
	public void refreshAppLayout() {
		appLayout.loadApps();
	}

	public MusicController getMusicController() {
		return musicController;
	}

	/**
	 * Called by MusicController; like updateSongInfo it requires a non-empty song list.
	 */
	@Override
	public void onPlaybackChanged() {
		updateSongInfo();
	}

	/**
	 * Only the two main bars open a detail layout, and the detail bars are read from current
	 * settings at that moment.
	 */
	@Override
	public void onBarTouched(MyViewBG bar) {
		if (bar.getId() == R.id.view_b || bar.getId() == R.id.view_v) {
			mainScroll.setVisibility(View.GONE);
			mainScroll.startAnimation(AnimationUtils.loadAnimation(service, android.R.anim.fade_out));
			if (bar.getId() == R.id.view_b) {
				brightnessLayout.setVisibility(View.VISIBLE);
				brightnessLayout.startAnimation(AnimationUtils.loadAnimation(service, android.R.anim.fade_in));
				updateBrightnessBar(brightnessBar);
			} else {
				volumeMoreLayout.setVisibility(View.VISIBLE);
				volumeMoreLayout.startAnimation(AnimationUtils.loadAnimation(service, android.R.anim.fade_in));
				updateVolumeBar(musicVolumeBar, AudioManager.STREAM_MUSIC);
				updateVolumeBar(systemVolumeBar, AudioManager.STREAM_SYSTEM);
				updateVolumeBar(ringtoneVolumeBar, AudioManager.STREAM_RING);
			}
		}
	}
}
