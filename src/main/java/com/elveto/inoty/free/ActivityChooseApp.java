/*
 * Shows launchable apps in a four-column grid, lets the user toggle each one, and stores the
 * toggled set when the screen goes away. onCreate builds the selection store before loadApps,
 * because the loader callback reads saved selections from it to mark matching entries before the
 * list reaches the adapter. Taps come back through onAppToggled, which flips the entry in the same
 * list the adapter shows. onDestroy writes the selected package and activity pairs back, then
 * sends the update action to MyService.
 */
package com.elveto.inoty.free;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.WindowManager;

import com.elveto.inoty.free.service.MyService;

import java.util.ArrayList;

import unnamed.AppEntry;
import unnamed.AppListAdapter;
import unnamed.AppSelection;
import unnamed.BaseActivity;
import unnamed.LaunchableAppsLoader;
import unnamed.NightModeHelper;

public class ActivityChooseApp extends BaseActivity implements AppListAdapter.Listener {

    private ArrayList<AppEntry> apps;
    private AppListAdapter appAdapter;
    private RecyclerView recyclerView;
    private NightModeHelper selectionStore;

    private void loadApps() {
        recyclerView = (RecyclerView) findViewById(R.id.rv_choose_app);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4, LinearLayoutManager.VERTICAL, false));
        // The loader runs asynchronously after execute. The grid has no adapter until onAppsLoaded
        // fires, and that callback is where apps and appAdapter are first set.
        new LaunchableAppsLoader(this, true) {
            @Override
            public void onAppsLoaded(ArrayList<AppEntry> loadedApps) {
                super.onAppsLoaded(loadedApps);

                apps = loadedApps;

                ArrayList<AppSelection> selections = selectionStore.getSelections();

                if (selections.size() > 0) {
                    // Each saved selection marks at most the first matching entry. A saved pair
                    // that matches no launchable app is lost on the next save, because onDestroy
                    // rebuilds the list only from loaded entries.
                    for (int i = 0; i < selections.size(); i++) {

                        for (int j = 0; j < apps.size(); j++) {
                            // An entry matches a selection when both its package and its activity
                            // names match, as onDestroy saves them.
                            if (apps.get(j).getPackageName().equals(selections.get(i).getPackageName()) &&
                                    apps.get(j).getActivityName().equals(selections.get(i).getActivityName())) {
                                apps.get(j).setSelected(true);
                                break;
                            }
                        }
                    }
                }

                appAdapter = new AppListAdapter(ActivityChooseApp.this, apps, ActivityChooseApp.this);
                recyclerView.setAdapter(appAdapter);
            }
        }.execute();
    }

    @Override
    public void onAppToggled(int position) {
        // position indexes the same apps list that was handed to the adapter. notifyDataSetChanged
        // redraws the whole grid, not just the toggled cell.
        apps.get(position).setSelected(!apps.get(position).isSelected());
        appAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }

        setContentView(R.layout.activity_choose_app);

        selectionStore = new NightModeHelper(this);

        loadApps();
    }

    @Override
    protected void onDestroy() {
        ArrayList<AppSelection> selections = new ArrayList<>();
        // apps is set only once the loader has delivered; a screen closed before that keeps the
        // earlier selections.
        if (apps != null) {
            for (AppEntry appEntry : apps) {
                if (appEntry.isSelected()) {
                    selections.add(new AppSelection(appEntry.getPackageName(), appEntry.getActivityName()));
                }
            }
            selectionStore.saveSelections(selections);
        }

        // Tell the service to reload the chosen apps
        Intent service = new Intent(this, MyService.class);
        service.setAction("update");
        // The update action is sent on every destroy, including when nothing was saved because the
        // apps had not loaded yet.
        startService(service);

        super.onDestroy();
    }

}
