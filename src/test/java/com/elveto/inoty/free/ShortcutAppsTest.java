/*
 * Checks choosing shortcut apps in ActivityChooseApp and the panel's row of those apps. Three apps
 * with launcher activities are installed before each test. The chooser stores choices that
 * NightModeHelper reads back, and MyService rebuilds its row when it receives an "update" intent.
 */
package com.elveto.inoty.free;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.elveto.inoty.free.service.MyService;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;

import unnamed.AppSelection;
import unnamed.NightModeHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShortcutAppsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private RecyclerView openChooser(ActivityController<ActivityChooseApp> chooser) {
        chooser.setup();
        shadowOf(Looper.getMainLooper()).idle();
        return (RecyclerView) chooser.get().findViewById(R.id.rv_choose_app);
    }

    private Integer chosenColor(RecyclerView list, int row) {
        ColorDrawable background = (ColorDrawable) list.getChildAt(row).getBackground();
        // Returns the row's background color, or null when the row has no background.
        return background == null ? null : background.getColor();
    }

    /** Installs an app on the phone with a launcher activity. */
    static void install(ComponentName activity) {
        // A MAIN plus LAUNCHER filter is what makes the package manager list the activity as
        // launchable. addActivityIfNotPresent leaves an existing entry unchanged.
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(activity);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(activity, filter);
    }

    @Before
    public void installApps() {
        for (String name : new String[]{"com.a", "com.b", "com.c"}) install(new ComponentName(name, name + ".Main"));
    }

    @Test
    public void chosenAppsAreSavedAndStayChosen() {
        // Runs the chooser's AsyncTasks inline, so the app list is loaded by the end of setup.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ActivityController<ActivityChooseApp> chooser = Robolectric.buildActivity(ActivityChooseApp.class);
        RecyclerView list = openChooser(chooser);
        assertEquals(4, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        assertEquals(3, list.getAdapter().getItemCount());
        // Row 1 is tapped twice, so only rows 0 and 2 stay chosen.
        for (int row : new int[]{0, 1, 2, 1}) {
            list.getChildAt(row).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        chooser.pause().stop().destroy();

        // Once the chooser is closed, an "update" start for the panel service is queued.
        assertEquals("update", shadowOf(app).getNextStartedService().getAction());
        chooser = Robolectric.buildActivity(ActivityChooseApp.class);
        list = openChooser(chooser);
        // On reopening, rows 0 and 2 share one chosen color and row 1 differs.
        int chosen = chosenColor(list, 0);
        assertEquals(chosen, (int) chosenColor(list, 2));
        assertNull(chosenColor(list, 1) == chosen ? 1 : null);

        // Tasks are now dropped, so this chooser never loads its list. Destroying it must not
        // overwrite the two saved choices.
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        Robolectric.buildActivity(ActivityChooseApp.class).setup().destroy();
        assertEquals(2, new NightModeHelper(app).getSelections().size());
    }

    @Test
    public void panelShowsAndLaunchesTheChosenApps() {
        ServiceController<MyService> panel = Robolectric.buildService(MyService.class).create();
        ViewGroup apps = (ViewGroup) panel.get().getSlidingLayout().findViewById(R.id.ll_app);
        // With nothing saved, the panel's app row starts empty.
        assertEquals(0, apps.getChildCount());
        ArrayList<AppSelection> chosen = new ArrayList<>();
        chosen.add(new AppSelection("com.a", "com.a.Main"));
        chosen.add(new AppSelection("com.c", "com.c.Main"));
        new NightModeHelper(app).saveSelections(chosen);
        // The "update" intent makes the existing service rebuild the row from the saved choices,
        // in saved order.
        MyService service = panel.withIntent(new Intent("update")).startCommand(0, 1).get();
        assertEquals(2, apps.getChildCount());
        apps.getChildAt(1).performClick();
        // The tap collapses the panel and, after the 300 ms idle, launches com.c.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(SlidingUpPanelLayout.PanelState.COLLAPSED, service.getSlidingLayout().getPanelState());
        assertEquals("com.c", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        // Once com.a's launcher filter is removed, its shortcut starts nothing, and the tap must
        // not throw.
        shadowOf(app.getPackageManager()).clearIntentFilterForActivity(new ComponentName("com.a", "com.a.Main"));
        apps.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
