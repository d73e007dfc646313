/*
 * Drives the music player screen. It renders the shared player state held in MyApp and forwards
 * user actions to MyService as intent actions, while a broadcast receiver feeds back progress and
 * song changes. Play, shuffle and repeat change MyApp directly and redraw their icons at once.
 * Previous, next, list taps and seeking are left to the service, whose action_update broadcast
 * later triggers updateSongInfo. The song adapter wraps app.songs directly, and the receiver
 * registered in onCreate is unregistered in onDestroy.
 */
package com.elveto.inoty.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elveto.inoty.free.service.MyService;

import unnamed.EqualizerController;
import unnamed.ShapeFactory;
import unnamed.SongAdapter;
import unnamed.SongInfo;
import unnamed.ThemedActivity;

public class ActivityMusic extends ThemedActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        SeekBar.OnSeekBarChangeListener {

    private ImageView songListTab;
    private ImageView equalizerTab;
    private ListView songList;
    private LinearLayout equalizerPanel;
    private SongAdapter songAdapter;
    private MyApp app;
    private ImageView playButton;
    private SeekBar seekBar;
    private TextView titleText;
    private TextView artistText;
    private TextView countText;
    private TextView durationText;
    private ImageView shuffleButton;
    private ImageView repeatButton;

    /**
     * Each playback control reaches the service through an explicit intent, and only the action
     * string differs. Seeking builds its own intent so it can add the position as the data extra.
     */
    private void sendAction(String action) {
        Intent intent = new Intent(this, MyService.class);
        intent.setAction(action);
        startService(intent);
    }

    private void registerUpdates() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_dru");
        intentFilter.addAction("action_update");
        registerReceiver(updateReceiver, intentFilter);
    }

    /**
     * This must run after app and songAdapter are set in onCreate, because it attaches the adapter
     * and reads MyApp state for the first icons and song info. The song list tab starts with the
     * highlight tint, and the equalizer tab keeps its default.
     */
    private void initViews() {

        songListTab = (ImageView) findViewById(R.id.im_list_song);
        songListTab.setOnClickListener(this);
        songListTab.setColorFilter(Color.parseColor("#FD2E56"));
        equalizerTab = (ImageView) findViewById(R.id.im_equa);
        equalizerTab.setOnClickListener(this);
        songList = (ListView) findViewById(R.id.lv_song);
        songList.setAdapter(songAdapter);
        equalizerPanel = (LinearLayout) findViewById(R.id.ll_equa);

        songList.setOnItemClickListener(this);

        findViewById(R.id.im_pre_song).setOnClickListener(this);
        findViewById(R.id.im_next_song).setOnClickListener(this);

        playButton = (ImageView) findViewById(R.id.im_play_song);
        playButton.setOnClickListener(this);

        seekBar = (SeekBar) findViewById(R.id.sb_play);
        seekBar.setOnSeekBarChangeListener(this);

        titleText = (TextView) findViewById(R.id.tv_name_play);
        artistText = (TextView) findViewById(R.id.tv_artist_play);
        countText = (TextView) findViewById(R.id.tv_count);
        durationText = (TextView) findViewById(R.id.tv_dru);

        shuffleButton = (ImageView) findViewById(R.id.im_shuffle);
        shuffleButton.setOnClickListener(this);

        repeatButton = (ImageView) findViewById(R.id.im_repeat);
        repeatButton.setOnClickListener(this);

        updatePlayIcon();
        updateSongInfo();
        updateShuffleIcon();
        updateRepeatIcon();

    }

    private void updatePlayIcon() {
        if (app.playing) {
            playButton.setImageResource(R.drawable.ic_pause);
        } else {
            playButton.setImageResource(R.drawable.ic_play);
        }
    }

    private void updateSongInfo() {
        updatePlayIcon();

        // The current song is the one in playOrder's slot currentIndex, so the list must hold at
        // least currentIndex + 1 songs or these calls throw.
        SongInfo song = app.songs.get(app.playOrder.get(app.currentIndex));
        // Progress resets to zero and the maximum becomes the song's duration, so later action_dru
        // values from the service are read on the same scale. The time labels pass the same
        // numbers through formatTime.
        seekBar.setMax(song.getDuration());
        seekBar.setProgress(0);

        titleText.setText(song.getTitle());
        titleText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        titleText.setSingleLine(true);
        titleText.setSelected(true);

        artistText.setText(song.getArtist());
        artistText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        artistText.setSingleLine(true);
        artistText.setSelected(true);

        countText.setText(ShapeFactory.formatTime(0L));
        durationText.setText(ShapeFactory.formatTime(song.getDuration()));

        songAdapter.setCurrentPath(song.getPath());
    }

    private void updateShuffleIcon() {
        if (app.shuffleOn) {
            shuffleButton.setImageResource(R.drawable.ic_shuffle);
        } else {
            shuffleButton.setImageResource(R.drawable.ic_shuffle_off);
        }
    }

    private void updateRepeatIcon() {
        // Only the three values that cycleRepeatMode produces have icons. Any other value leaves
        // the current image unchanged.
        switch (app.repeatMode) {
            case 0:
                repeatButton.setImageResource(R.drawable.ic_repeat_off);
                break;
            case 1:
                repeatButton.setImageResource(R.drawable.ic_repeat_on);
                break;
            case 2:
                repeatButton.setImageResource(R.drawable.ic_repeat_one);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The two tab cases swap the highlight tint between the tabs and fade one panel in and the
        // other out. The hidden panel is set to GONE at once while its fade-out animation is
        // started.
        switch (v.getId()) {
            case R.id.im_list_song:
                songListTab.setColorFilter(Color.parseColor("#FD2E56"));
                equalizerTab.setColorFilter(Color.parseColor("#ffffff"));
                songList.setVisibility(View.VISIBLE);
                songList.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
                equalizerPanel.setVisibility(View.GONE);
                equalizerPanel.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
                break;

            case R.id.im_equa:
                songListTab.setColorFilter(Color.parseColor("#ffffff"));
                equalizerTab.setColorFilter(Color.parseColor("#FD2E56"));
                equalizerPanel.setVisibility(View.VISIBLE);
                equalizerPanel.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
                songList.setVisibility(View.GONE);
                songList.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
                break;

            case R.id.im_pre_song:
                sendAction("action_pre");
                break;

            case R.id.im_play_song:
                // The playing flag is flipped here before the service receives action_play, so the
                // icon changes without waiting for a broadcast.
                app.playing = !app.playing;
                updatePlayIcon();
                sendAction("action_play");
                break;

            case R.id.im_next_song:
                sendAction("action_next");
                break;

            case R.id.im_repeat:
                // Repeat and shuffle send no intent. Their new values exist only in the shared
                // MyApp fields.
                app.cycleRepeatMode();
                updateRepeatIcon();
                break;

            case R.id.im_shuffle:
                app.toggleShuffle();
                updateShuffleIcon();
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music);
        ((ImageView) findViewById(R.id.im_bg)).setImageBitmap(backgroundBitmap);
        // The Application is cast to MyApp, so MyApp must be the registered Application class or
        // this cast throws.
        app = (MyApp) getApplication();
        songAdapter = new SongAdapter(this, R.layout.item_list_play, app.songs);
        registerUpdates();
        initViews();
        new EqualizerController(this, app);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(updateReceiver);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped list row's slot in playOrder becomes the current index before the service is
        // asked to play that position.
        app.currentIndex = app.playOrder.indexOf(position);
        sendAction("action_pos");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving and returning to this screen is forwarded as action_pause and action_resume. The
        // service therefore hears about every pause and resume of the activity.
        sendAction("action_pause");
    }

    @Override
    public void onProgressChanged(SeekBar v, int progress, boolean fromUser) {
        // Only user drags are sent. The receiver's own setProgress calls also land here with
        // fromUser false, and without this check each progress broadcast would be echoed back to
        // the service as a seek.
        if (!fromUser) return;
        Intent intent = new Intent(this, MyService.class);
        intent.setAction("action_see");
        intent.putExtra("data", progress);
        startService(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        sendAction("action_resume");
    }

    @Override
    public void onStartTrackingTouch(SeekBar v) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar v) {
    }

    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // action_dru carries a position in the data extra, defaulting to 0, which moves the
            // seek bar and the elapsed-time label. Every other registered action, which here means
            // only action_update, reloads the whole song display.
            if (intent == null) return;
            String action = intent.getAction();
            if (action == null) return;
            if (action.equals("action_dru")) {
                int value = intent.getIntExtra("data", 0);
                seekBar.setProgress(value);
                countText.setText(ShapeFactory.formatTime(value));
            } else updateSongInfo();
        }

    };

}
