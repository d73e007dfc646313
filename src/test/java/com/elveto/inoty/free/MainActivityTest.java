/*
 * Drives MainActivity through clicks on its views to check the guide, the panel switch, the ad
 * banner, the upgrade link and the exit prompt. Each start() builds a new activity through create,
 * start and resume, so a test can start a second instance to see what the first one stored. The
 * application's shadow keeps queues of started and stopped service intents that all instances in a
 * test share. Assertions read them in the order the app issued them, and entries a test does not
 * check must be skipped first.
 */
package com.elveto.inoty.free;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elveto.inoty.free.service.MyService;
import com.elveto.inoty.free.service.ServiceNight;
import com.google.android.gms.ads.AdView;
import com.home.lib.service.ServiceLove;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowApplication shadowApp = shadowOf(app);

    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void guideWalksThreePagesAndStaysHiddenAfterFinish() {
        MainActivity main = start();
        assertTrue(main.findViewById(R.id.ll_guide).isShown());
        // The page counter reads "n/3". The back control is hidden on page 1 and shown from page
        // 2.
        assertEquals("1/3", text(main, R.id.tv_page));
        main.findViewById(R.id.tv_next).performClick();
        assertEquals("2/3", text(main, R.id.tv_page));
        assertTrue(main.findViewById(R.id.tv_pre).isShown());
        main.findViewById(R.id.tv_pre).performClick();
        assertEquals("1/3", text(main, R.id.tv_page));
        assertFalse(main.findViewById(R.id.tv_pre).isShown());
        main.findViewById(R.id.tv_next).performClick();
        main.findViewById(R.id.tv_next).performClick();
        assertEquals("3/3", text(main, R.id.tv_page));
        // On the last page the next button reads FINISH, and one more click closes the guide
        // instead of paging.
        assertEquals("FINISH", text(main, R.id.tv_next));
        main.findViewById(R.id.tv_next).performClick();
        assertFalse(main.findViewById(R.id.ll_guide).isShown());
        // A second activity built in the same test opens without the guide, so the finished guide
        // is kept beyond the instance.
        assertFalse(start().findViewById(R.id.ll_guide).isShown());
    }

    @Test
    public void panelSwitchStartsAndStopsTheServicesAndIsRemembered() {
        MainActivity main = start();
        // A bare launch queues only ServiceLove. The null check shows the panel services stay off
        // until the switch is turned on.
        assertEquals(ServiceLove.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());
        assertNull(shadowApp.getNextStartedService());
        // Night mode is stored before the switch click, so switching on queues MyService and then
        // ServiceNight, in that order.
        app.getSharedPreferences("settings", 0).edit().putBoolean("night_mode", true).apply();
        main.findViewById(R.id.im_enable).performClick();
        assertEquals(MyService.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());
        assertEquals(ServiceNight.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());

        start();
        // Skips the ServiceLove start that each launch queues. The next entry shows that a
        // relaunch restarts MyService, because the switch state was stored.
        shadowApp.getNextStartedService();
        assertEquals(MyService.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());

        // Clicking the first instance's switch again turns it off and stops both services in the
        // order they were started.
        main.findViewById(R.id.im_enable).performClick();
        assertEquals(MyService.class.getName(), shadowApp.getNextStoppedService().getComponent().getClassName());
        assertEquals(ServiceNight.class.getName(), shadowApp.getNextStoppedService().getComponent().getClassName());
        start();
        shadowApp.getNextStartedService();
        assertNull(shadowApp.getNextStartedService());
    }

    @Test
    public void adBannerOnlyWithStoredAccount() {
        LinearLayout ll = (LinearLayout) start().findViewById(R.id.ll);
        int views = ll.getChildCount();
        app.getSharedPreferences("account", 0).edit().putString("unit_id", "ca-pub-1hu2").apply();
        ll = (LinearLayout) start().findViewById(R.id.ll);
        // With a unit id stored under "account", the layout gains exactly one child, an AdView
        // placed after the existing children.
        assertEquals(views + 1, ll.getChildCount());
        assertEquals("Ad ca-pub-1/2", ((AdView) ll.getChildAt(views)).getText().toString());
    }

    @Test
    public void upgradeLinkOpensTheStoreOrIsCaughtWithoutOne() {
        MainActivity main = start();
        // With activity checks on, starting an activity that nothing resolves throws. The click
        // must catch this, so the screen stays open.
        shadowApp.checkActivities(true);
        main.findViewById(R.id.tv_pro).performClick();
        assertFalse(main.isFinishing());
        shadowApp.checkActivities(false);
        main.findViewById(R.id.tv_pro).performClick();
        // With checks off, the store intent is recorded and points at the pro package's market
        // page.
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals("market://details?id=com.elveto.inoty.pro", store.getDataString());
    }

    @Test
    public void backAsksUntilExitIsOnceConfirmed() {
        MainActivity main = start();
        // The first back press opens a confirmation dialog instead of finishing, and the negative
        // button keeps the screen open.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Drains the main looper so that work queued by the positive button runs before the
        // finishing check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
        MainActivity again = start();
        again.onBackPressed();
        // Once exit has been confirmed, a new instance finishes on its first back press without
        // asking.
        assertTrue(again.isFinishing());
    }
}
