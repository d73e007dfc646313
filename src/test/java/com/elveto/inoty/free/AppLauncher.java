package com.elveto.inoty.free;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;

import com.elveto.inoty.free.service.MyService;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: Robolectric is the phone. Starts MainActivity as the launcher would; as a first-time
 * user, reads the guide to its end and switches the panel on; runs each service the app asked to
 * start, slides the panel open and writes target/screens/main.png and panel.png.
 * Run: mvn -q test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The phone's own settings
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 160);
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, 0);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() creates, starts, resumes and shows the activity, so the guide is laid out before
        // the loop reads its visibility.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // The user reads the guide to its end and switches the panel on.
        while (main.findViewById(R.id.ll_guide).getVisibility() == View.VISIBLE) main.findViewById(R.id.tv_next).performClick();
        main.findViewById(R.id.im_enable).performClick();
        MyService panelService = null;
        // Robolectric only queues startService calls. Each queued start is built and run here by
        // hand, in the order queued.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            Class<? extends Service> type = Class.forName(started.getComponent().getClassName()).asSubclass(Service.class);
            Service service = Robolectric.buildService(type, started).create().startCommand(0, 1).get();
            // panelService stays null if no MyService start was queued, and getSlidingLayout below
            // then throws.
            if (service instanceof MyService) panelService = (MyService) service;
        }
        // Runs work posted while the services started, so the views they added are drawn in
        // main.png.
        shadowOf(Looper.getMainLooper()).idle();
        save(main.getWindow().getDecorView(), "main");
        SlidingUpPanelLayout panel = panelService.getSlidingLayout();
        slideUp(panel);
        save(panel, "panel");
    }

    /** A finger on the handle slides it up to the top of the screen. */
    static void slideUp(View panel) {
        long down = SystemClock.uptimeMillis();
        // The finger goes down 10 px above the panel's bottom, where the handle is, and moves 40
        // px up. settle lets the slide finish.
        panel.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, panel.getHeight() - 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
        panel.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_MOVE, 100, panel.getHeight() - 50, 0));
        panel.dispatchTouchEvent(MotionEvent.obtain(down, down + 200, MotionEvent.ACTION_UP, 100, panel.getHeight() - 50, 0));
        settle(panel);
    }

    /** Lets the panel's slide run to its end. */
    static void settle(View panel) {
        // 50 steps of 20 ms give the slide 1 s of clock. computeScroll is called by hand because
        // nothing draws between steps.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            panel.computeScroll();
        }
    }

    private static void save(View view, String name) throws Exception {
        View screen = view.getRootView();
        // 720x1280 px is the qualifier's 360x640 dp at xhdpi (2 px per dp), so measuring the root
        // with it gives a full-screen picture.
        screen.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        // Creates target/screens on the first run, relative to the working directory.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("wrote " + file.getAbsolutePath());
    }
}
