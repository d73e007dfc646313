/*
 * Checks the quick-settings tiles and bars in the floating panel that MyService builds. Before
 * each test, brightness is set to 128 in manual mode, wifi is turned off, and a fresh panel is
 * slid fully open, so every tile starts from known phone state. A tile counts as on when its
 * background is a GradientDrawable. Bars are driven by raw touch events, and the activities or
 * services the panel starts are read back from the application's queues.
 */
package com.elveto.inoty.free;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.AlarmClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;

import com.elveto.inoty.free.service.MyService;
import com.elveto.inoty.free.service.ServiceNight;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PanelTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver settings = app.getContentResolver();
    private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
    private final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    private SlidingUpPanelLayout panel;

    @Before
    public void openPanel() {
        Settings.System.putInt(settings, Settings.System.SCREEN_BRIGHTNESS, 128);
        Settings.System.putInt(settings, Settings.System.SCREEN_BRIGHTNESS_MODE, 0);
        wifi.setWifiEnabled(false);
        panel = Robolectric.buildService(MyService.class).create().get().getSlidingLayout();
        AppLauncher.slideUp(panel);
    }

    private void tap(int id) {
        panel.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger on a bar, moved to the given share of its height (or not moved), then lifted. */
    private void touchBar(int id, Float share) {
        // Runs pending main-looper work before the touch, so the panel's latest updates are in
        // place.
        shadowOf(Looper.getMainLooper()).idle();
        View bar = panel.findViewById(id);
        long t = SystemClock.uptimeMillis();
        // The finger goes down and comes up at the bottom edge, so only the optional move sets a
        // level. The volume and brightness checks show that the lift does not reset it.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, bar.getHeight() - 1, 0));
        // With no move, the touch is a tap, which opens the bar's detail page.
        if (share != null)
            bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 5, bar.getHeight() * share, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, bar.getHeight() - 1, 0));
    }

    private boolean isOn(int id) {
        return panel.findViewById(id).getBackground() instanceof GradientDrawable;
    }

    private String nextActivityAction() {
        return shadowOf(app).getNextStartedActivity().getAction();
    }

    @Test
    public void openingRereadsStatesAndReturnsToTheMainPage() {
        assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED, panel.getPanelState());
        // A tap on the brightness bar swaps the tile list for the brightness page.
        touchBar(R.id.view_b, null);
        assertTrue(panel.findViewById(R.id.ll_brightness).isShown());
        assertFalse(panel.findViewById(R.id.list).isShown());
        panel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        AppLauncher.settle(panel);
        wifi.setWifiEnabled(true);
        // Turning wifi on while the panel is collapsed leaves the tile off. Opening the panel
        // again rereads the state and returns to the main list.
        assertFalse(isOn(R.id.im_wifi));
        AppLauncher.slideUp(panel);
        assertTrue(isOn(R.id.im_wifi));
        assertTrue(panel.findViewById(R.id.list).isShown());
        assertFalse(panel.findViewById(R.id.ll_brightness).isShown());
    }

    @Test
    public void wifiBluetoothAndAirplane() {
        tap(R.id.im_wifi);
        assertTrue(wifi.isWifiEnabled());
        boolean bluetooth = BluetoothAdapter.getDefaultAdapter().isEnabled();
        tap(R.id.im_blu);
        assertEquals(!bluetooth, BluetoothAdapter.getDefaultAdapter().isEnabled());
        // The airplane flag is written through Settings.System under the global key. The broadcast
        // then makes the panel reread it.
        Settings.System.putInt(settings, Settings.Global.AIRPLANE_MODE_ON, 1);
        app.sendBroadcast(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(isOn(R.id.im_air));
        tap(R.id.im_air);
        // Tapping the airplane tile opens wireless settings instead of switching the mode.
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, nextActivityAction());
    }

    @Test
    public void ringerCyclesAndVolumeBarsSetTheStreams() {
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        // Each tap steps the ringer from normal to vibrate, then silent, then back to normal.
        tap(R.id.im_data);
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        tap(R.id.im_data);
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        tap(R.id.im_data);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());

        // Bars fill from the bottom. A finger at a quarter of the height sets 75% of the stream
        // maximum; for example, a maximum of 15 gives 15 * 75 / 100 = 11.
        touchBar(R.id.view_v, 0.25f);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 75 / 100, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // Tapping the media bar opens the extra volume bars.
        touchBar(R.id.view_v, null);
        assertTrue(panel.findViewById(R.id.ll_volume_more).isShown());
        touchBar(R.id.view_system, 0.5f);
        // Halfway up gives half the system maximum, and the top edge (share 0) gives the full ring
        // maximum.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_SYSTEM) / 2, audio.getStreamVolume(AudioManager.STREAM_SYSTEM));
        touchBar(R.id.view_ringtone, 0f);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_RING), audio.getStreamVolume(AudioManager.STREAM_RING));
    }

    @Test
    public void brightnessBarsAutoBrightnessAndRotation() throws Exception {
        Settings.System.putInt(settings, Settings.System.SCREEN_BRIGHTNESS_MODE, 1);
        // Automatic mode is on. A finger at 60% of the bar's height sets 255 * 40 / 100 = 102 and
        // switches automatic brightness off.
        touchBar(R.id.view_b, 0.6f);
        assertEquals(255 * 40 / 100, Settings.System.getInt(settings, Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(0, Settings.System.getInt(settings, Settings.System.SCREEN_BRIGHTNESS_MODE));
        touchBar(R.id.view_b, null);
        touchBar(R.id.view_brightness, 0f);
        // On the brightness page, the top of the large bar gives the full 255.
        assertEquals(255, Settings.System.getInt(settings, Settings.System.SCREEN_BRIGHTNESS));
        // The auto row toggles the brightness mode between 1 and 0, and the rotate tile toggles
        // accelerometer rotation the same way.
        tap(R.id.ll_auto_more);
        assertEquals(1, Settings.System.getInt(settings, Settings.System.SCREEN_BRIGHTNESS_MODE));
        tap(R.id.ll_auto_more);
        assertEquals(0, Settings.System.getInt(settings, Settings.System.SCREEN_BRIGHTNESS_MODE));

        tap(R.id.im_rotate);
        assertEquals(1, Settings.System.getInt(settings, Settings.System.ACCELEROMETER_ROTATION));
        tap(R.id.im_rotate);
        assertEquals(0, Settings.System.getInt(settings, Settings.System.ACCELEROMETER_ROTATION));
    }

    @Test
    public void nightModeLaysAndRemovesTheFilter() {
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        int shown = windows.getViews().size();
        tap(R.id.im_night);
        // The tile only queues a "night" start. The test builds ServiceNight from that intent to
        // run the command.
        Intent night = shadowOf(app).getNextStartedService();
        assertEquals("night", night.getAction());
        ServiceController<ServiceNight> service = Robolectric.buildService(ServiceNight.class, night).create().startCommand(0, 1);
        // The running filter adds exactly one view to the window manager.
        assertEquals(shown + 1, windows.getViews().size());
        tap(R.id.im_night);
        // The second tap's intent, delivered to the same service, makes it stop itself. destroy
        // then removes the view.
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        assertEquals(shown, windows.getViews().size());
    }

    @Test
    public void toolsLightAndOpenAlarmCalculatorCamera() {
        tap(R.id.im_flash);
        // The flash tile sets the camera's flash mode to torch, and the second tap switches it
        // back before the other tiles are tapped.
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, Camera.open().getParameters().getFlashMode());
        tap(R.id.im_flash);
        tap(R.id.im_time);
        assertEquals(AlarmClock.ACTION_SET_ALARM, nextActivityAction());
        tap(R.id.im_camera);
        assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, nextActivityAction());
        // An activity in another package with no launcher filter is added first. The calculator
        // tile still launches the installed com.android.calculator2 launcher activity.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName("a.calculator.widget", "a.calculator.widget.Widget"));
        ComponentName calculator = new ComponentName("com.android.calculator2", "com.android.calculator2.Calculator");
        ShortcutAppsTest.install(calculator);
        tap(R.id.im_cal);
        assertEquals(calculator, shadowOf(app).getNextStartedActivity().getComponent());
    }

    @Test
    @Config(shadows = Phone.BusyCamera.class)
    public void tilesWithoutBluetoothFreeCameraOrSongsCrashNothing() {
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        panel = Robolectric.buildService(MyService.class).create().get().getSlidingLayout();
        // Flash is tapped twice, so both the on and off paths meet the failing camera. None of the
        // taps may throw, and playback stays off.
        for (int id : new int[]{R.id.im_blu, R.id.im_flash, R.id.im_flash, R.id.im_play, R.id.im_next, R.id.im_pre}) tap(id);
        assertFalse(((MyApp) app).playing);
    }
}
