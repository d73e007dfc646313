/*
 * Keeps one full-screen, semi-transparent black overlay while the stored night-mode flag is on.
 * Each start request re-reads the flag: it adds the overlay if it is missing, or stops the
 * service, whose onDestroy then removes the overlay.
 */
package com.elveto.inoty.free.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.View;
import android.view.WindowManager;

import unnamed.NightModeHelper;

/** Lays a dim filter over the screen while night mode is on; with it off, the filter goes. */
public class ServiceNight extends Service {
    private WindowManager windowManager;
    private View filter;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!new NightModeHelper(this).isNightModeOn()) {
            stopSelf();
        } else if (filter == null) {
            filter = new View(this);
            filter.setBackgroundColor(0x99000000);
            // The overlay is neither touchable nor focusable, so taps and keys pass to the apps
            // below; layout-in-screen lets it cover the whole display.
            windowManager.addView(filter, new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, PixelFormat.TRANSLUCENT));
        }
        // If the system restarts the service, the flag is read again on the new start.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (filter != null) windowManager.removeView(filter);
        super.onDestroy();
    }
}
