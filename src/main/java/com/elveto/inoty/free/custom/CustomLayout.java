/*
 * Builds a horizontal strip of app icons from the shortcut choices saved in the settings store,
 * and forwards the package of a tapped icon to a listener. The icons are built only in loadApps,
 * so it must be called again whenever the saved choices change. setClickAppResult should be called
 * before any tap, because the click handlers read the listener field only when the tap happens.
 */
package com.elveto.inoty.free.custom;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import unnamed.AppSelection;
import unnamed.NightModeHelper;

/** The panel's row of shortcut apps: one icon per saved choice; a tap hands its package on. */
public class CustomLayout extends LinearLayout {
    public interface AppPickListener {
        void launchPackage(String packageName);
    }

    private AppPickListener listener;

    public CustomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setClickAppResult(AppPickListener listener) {
        this.listener = listener;
    }

    public void loadApps() {
        // Clears the old icons first, so a repeated call rebuilds the row instead of adding
        // duplicates.
        removeAllViews();
        PackageManager pm = getContext().getPackageManager();
        // 56 dp turned into pixels; at a density of 2.0 each icon is 112 px wide and takes the
        // row's full height.
        int size = (int) (56 * getResources().getDisplayMetrics().density);
        for (final AppSelection app : new NightModeHelper(getContext()).getSelections()) {
            ImageView icon = new ImageView(getContext());
            try {
                // Uses the icon of the exact saved activity, not the app's default icon. A choice
                // whose component is no longer found is skipped, so the row may hold fewer icons
                // than there are saved choices.
                icon.setImageDrawable(pm.getActivityIcon(new ComponentName(app.getPackageName(), app.getActivityName())));
            } catch (PackageManager.NameNotFoundException e) {
                // The app was removed since it was chosen.
                continue;
            }
            icon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the package is passed on; the saved activity name is used for the icon
                    // alone.
                    listener.launchPackage(app.getPackageName());
                }
            });
            addView(icon, new LayoutParams(size, LayoutParams.MATCH_PARENT));
        }
    }
}
