package com.elveto.inoty.free.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.elveto.inoty.free.MyApp;
import com.elveto.inoty.free.R;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import unnamed.ControlPanel;
import unnamed.MusicController;

/**
 * Hosts the control panel in an overlay window: collapsed, the window is the thin handle at the
 * bottom edge; sliding it up opens the panel over the screen and re-reads every state. It also
 * takes the chooser's "update" and the music screen's actions.
 */
public class MyService extends Service implements SlidingUpPanelLayout.PanelSlideListener, View.OnTouchListener {
    private WindowManager windowManager;
    private WindowManager.LayoutParams params;
    private SlidingUpPanelLayout slidingLayout;
    private ControlPanel controlPanel;
    /**
     * Created with the service on the main thread, so the position updates run there.
     */
    private Handler handler = new Handler();

    // Sends the play position about once a second while the music screen is visible.
    private Runnable positionUpdater = new Runnable() {
        @Override
        public void run() {
            Intent intent = new Intent("action_dru");
            intent.putExtra("data", controlPanel.getMusicController().getCurrentPosition());
            sendBroadcast(intent);
            // Reschedules itself until it is removed; resume removes it first, so only one loop
            // runs.
            handler.postDelayed(this, 1000);
        }
    };

    public SlidingUpPanelLayout getSlidingLayout() {
        return slidingLayout;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // Inflated without a parent, because it becomes the root of its own window.
        slidingLayout = (SlidingUpPanelLayout) LayoutInflater.from(this).inflate(R.layout.layout_panel, null);
        controlPanel = new ControlPanel(this);
        controlPanel.bindViews(slidingLayout);
        slidingLayout.addPanelSlideListener(this);
        slidingLayout.findViewById(R.id.handle).setOnTouchListener(this);
        // The window starts at the handle's height; FLAG_NOT_FOCUSABLE leaves key input to the app
        // below.
        params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, slidingLayout.getPanelHeight(),
                WindowManager.LayoutParams.TYPE_PHONE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        // Pinned to the bottom, so the collapsed handle sits at the bottom edge.
        params.gravity = Gravity.BOTTOM;
        windowManager.addView(slidingLayout, params);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart delivers a null intent, which is treated as having no action.
        String action = intent == null ? null : intent.getAction();
        MusicController music = controlPanel.getMusicController();
        if (action != null) switch (action) {
            case "update":
                controlPanel.refreshAppLayout();
                break;
            case "action_play":
                // The music screen has already flipped app.playing.
                if (((MyApp) getApplication()).playing) music.play();
                else music.pause();
                break;
            case "action_pre":
                music.previous();
                break;
            case "action_next":
                music.next();
                break;
            case "action_pos":
                // init prepares the current song and starts it only while app.playing; play then
                // starts it in any case.
                music.init();
                music.play();
                break;
            case "action_see":
                music.seekTo(intent.getIntExtra("data", 0));
                break;
            case "action_resume":
                // Removing first keeps repeated resumes from running two loops.
                handler.removeCallbacks(positionUpdater);
                handler.post(positionUpdater);
                break;
            case "action_pause":
                handler.removeCallbacks(positionUpdater);
                break;
        }
        return START_STICKY;
    }

    @Override
    public void onPanelSlide(View panel, float slideOffset) {
    }

    @Override
    public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
        // The states are read again only when the panel is fully open, not at each step of the
        // slide.
        if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) controlPanel.refreshAll();
        // Every state but collapsed, including a drag under way, keeps the window full screen.
        fitWindow(newState != SlidingUpPanelLayout.PanelState.COLLAPSED);
    }

    // A finger on the handle gets the whole screen for the panel, and lifting it slides it open.
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The window grows on the down, before any slide, so the panel has room to move.
        if (event.getAction() == MotionEvent.ACTION_DOWN) fitWindow(true);
        else if (event.getAction() == MotionEvent.ACTION_UP
                && slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED)
            slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        // Returning false lets the sliding layout still receive the touch and drag the panel.
        return false;
    }

    // Collapsed, the window is only the handle, so the apps below take the other touches.
    private void fitWindow(boolean open) {
        params.height = open ? WindowManager.LayoutParams.MATCH_PARENT : slidingLayout.getPanelHeight();
        windowManager.updateViewLayout(slidingLayout, params);
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(positionUpdater);
        // The overlay is removed here, or it would stay on screen after the service is gone.
        windowManager.removeView(slidingLayout);
        unregisterReceiver(controlPanel.statusReceiver);
        super.onDestroy();
    }
}
