/*
 * Checks the music player in the floating panel and in ActivityMusic, then the equalizer screen.
 * Songs answers media-store queries with three fixed rows, every MediaPlayer gets a 200-second
 * duration, and AsyncTasks run inline, so loading finishes synchronously. Each test starts one
 * MyService. Commands sent from the music screen reach that service only when deliver() replays
 * the queued intents. player always holds the shadow of the most recently created MediaPlayer.
 */
package com.elveto.inoty.free;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elveto.inoty.free.service.MyService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.Arrays;

import unnamed.MusicController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MusicTest {
    /** The phone's media store with three songs. */
    public static class Songs extends ContentProvider {
        public boolean onCreate() { return true; }
        /**
         * Fills the columns the caller asked for with title, artist, album, path and duration, in
         * that order. MatrixCursor rejects a row whose length differs from the column count, so
         * callers must request exactly five columns.
         */
        public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            MatrixCursor songs = new MatrixCursor(columns);
            for (int i = 0; i < 3; i++) songs.addRow(new Object[]{"Song " + i, "Artist " + i, "Album " + i, "/music/" + i + ".mp3", 200000});
            return songs;
        }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String where, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
    }

    private final MyApp app = (MyApp) RuntimeEnvironment.getApplication();
    private ServiceController<MyService> service;
    private ShadowMediaPlayer player;

    @Before
    public void startPanel() {
        // Registered under the "media" authority, so queries on MediaStore URIs reach Songs.
        Robolectric.setupContentProvider(Songs.class, "media");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200000, 0));
        // The listener overwrites player on every creation. When the app makes a new MediaPlayer,
        // later checks see the new one.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player = shadow);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        service = Robolectric.buildService(MyService.class).create();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private void tap(View root, int id) {
        root.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean plays(int song) {
        // True when the current player's data source is song n's path; for example, 2 gives
        // "/music/2.mp3".
        return player.getDataSource().equals(DataSource.toDataSource("/music/" + song + ".mp3"));
    }

    /** Hands the service what the music screen sent it. */
    private void deliver() {
        // Replays every queued start intent into this same service with start id 2 until the queue
        // is empty. It then drains the main looper so that posted UI updates land.
        for (Intent sent; (sent = shadowOf(app).getNextStartedService()) != null; )
            service.withIntent(sent).startCommand(0, 2);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void panelPlayerPlaysStepsAndOpensTheMusicScreen() {
        View panel = service.get().getSlidingLayout();
        assertEquals("Song 0", text(panel, R.id.tv_name_song));
        assertEquals("Album 0", text(panel, R.id.tv_album_song));
        tap(panel, R.id.im_play);
        assertTrue(app.playing && player.getState() == ShadowMediaPlayer.State.STARTED);
        tap(panel, R.id.im_next);
        assertEquals("Song 1", text(panel, R.id.tv_name_song));
        // From Song 1, two previous steps go to Song 0 and then wrap to the last row, Song 2.
        tap(panel, R.id.im_pre);
        tap(panel, R.id.im_pre);
        assertEquals("Song 2", text(panel, R.id.tv_name_song));
        assertTrue(plays(2));
        tap(panel, R.id.im_play);
        assertFalse(app.playing || player.getState() == ShadowMediaPlayer.State.STARTED);
        panel.findViewById(R.id.ll_music).performLongClick();
        // The long press starts ActivityMusic only after a delay, so the looper is idled for 300
        // ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(ActivityMusic.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        service.destroy();
        // A fresh service built after destroy still shows Song 2, so the current song outlives the
        // service instance.
        View again = Robolectric.buildService(MyService.class).create().get().getSlidingLayout();
        assertEquals("Song 2", text(again, R.id.tv_name_song));
    }

    @Test
    public void musicScreenPlaysTappedRowSeeksShufflesAndRepeats() {
        ActivityMusic music = Robolectric.buildActivity(ActivityMusic.class).setup().get();
        ListView list = (ListView) music.findViewById(R.id.lv_song);
        assertEquals(3, list.getCount());
        tap(music.getWindow().getDecorView(), R.id.im_shuffle);
        // Shuffle is now on. Replacing playOrder fixes the shuffle order so that the later steps
        // are predictable.
        app.playOrder.clear();
        app.playOrder.addAll(Arrays.asList(1, 2, 0));
        // A row tap only sends an intent, and nothing plays until deliver() passes it to the
        // service.
        list.performItemClick(null, 2, 2);
        deliver();
        assertTrue(plays(2) && app.playing);
        assertEquals("Song 2", text(music.getWindow().getDecorView(), R.id.tv_name_play));
        assertEquals("Song 2", text(service.get().getSlidingLayout(), R.id.tv_name_song));
        tap(music.getWindow().getDecorView(), R.id.im_shuffle);
        assertEquals("Song 2", text(music.getWindow().getDecorView(), R.id.tv_name_play));
        // Turning shuffle off keeps the song. currentIndex is 2, the row position, not 1, which is
        // its position in playOrder 1, 2, 0.
        assertEquals(2, app.currentIndex);

        tap(music.getWindow().getDecorView(), R.id.im_play_song);
        // A user seek to 65000 ms. After delivery and a 1100 ms tick, the counter shows 65 s as
        // 1:05.
        music.onProgressChanged((SeekBar) music.findViewById(R.id.sb_play), 65000, true);
        deliver();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals("1:05", text(music.getWindow().getDecorView(), R.id.tv_count));

        app.playing = true;
        // With repeat off, completing Song 2, the last row, stops playback.
        player.invokeCompletionListener();
        assertFalse(app.playing);
        tap(music.getWindow().getDecorView(), R.id.im_repeat);
        // After one repeat tap, completion wraps from Song 2 to Song 0 and keeps playing.
        player.invokeCompletionListener();
        assertTrue(plays(0) && app.playing);
        tap(music.getWindow().getDecorView(), R.id.im_repeat);
        // After a second repeat tap, completion restarts Song 0 itself.
        player.invokeCompletionListener();
        assertTrue(plays(0) && player.getState() == ShadowMediaPlayer.State.STARTED);
    }

    private void dragBand(View band, float share) {
        long t = SystemClock.uptimeMillis();
        // Down and up at the same point set the bar at that share of its height, with no drag in
        // between.
        band.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, band.getHeight() * share, 0));
        band.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, band.getHeight() * share, 0));
    }

    @Test
    public void equalizerBandsAreAppliedSavedRestoredAndTakePresets() {
        ActivityController<ActivityMusic> screen = Robolectric.buildActivity(ActivityMusic.class).setup();
        View root = screen.get().getWindow().getDecorView();
        tap(root, R.id.im_equa);
        SeekBar band = (SeekBar) root.findViewById(R.id.sb_2);
        dragBand(band, 0.25f);
        // Band level in millibels is progress minus half the max, so the bar's midpoint is 0 dB.
        int level = band.getProgress() - band.getMax() / 2;
        assertTrue(level > 0);
        // Bar sb_2 drives equalizer band index 1.
        assertEquals(level, MusicController.equalizer.getBandLevel((short) 1));
        // The label divides millibels by 100 with integer division; for example, 750 shows "7 dB".
        assertEquals(level / 100 + " dB", text(root, R.id.tv_change_2));
        tap(root, R.id.im_enable_equalizer);
        assertTrue(app.equalizerOn && MusicController.equalizer.getEnabled());
        screen.pause().stop().destroy();

        root = Robolectric.buildActivity(ActivityMusic.class).setup().get().getWindow().getDecorView();
        // The rebuilt screen shows the same label, so band levels are saved and restored.
        assertEquals(level / 100 + " dB", text(root, R.id.tv_change_2));
        tap(root, R.id.tv_more_equalizer);
        // Picks the second preset. Under the DeviceEqualizer shadow, preset 1 sets band b to 300 *
        // (b - 2) millibels, so band 0 is -600 (-6 dB) and band 4 is 600 (6 dB).
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("-6 dB", text(root, R.id.tv_change_1));
        assertEquals("6 dB", text(root, R.id.tv_change_5));
        // sb_5 sits 600 above its midpoint, matching band 4's level.
        assertEquals(band.getMax() / 2 + 600, ((SeekBar) root.findViewById(R.id.sb_5)).getProgress());

        MusicController.equalizer = null;
        tap(root, R.id.tv_more_equalizer);
        // With no equalizer, the preset link only shows this toast.
        assertEquals("Please play music", ShadowToast.getTextOfLatestToast());
    }
}
