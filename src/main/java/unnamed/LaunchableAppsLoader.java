/*
 * Background task that lists, as AppEntry items, the launcher activities of every installed
 * package except this one. It can show a progress dialog from construction until the result
 * arrives. doInBackground delegates to loadLaunchableApps on a worker thread, and onPostExecute on
 * the main thread passes the list to onAppsLoaded, which closes the dialog.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

public class LaunchableAppsLoader extends AsyncTask<Void, Void, ArrayList<AppEntry>> {
	private ProgressDialog progressDialog;
	private Context context;

	public LaunchableAppsLoader(Context context, boolean showLoading) {
		this.context = context;
		// The dialog appears as soon as the task is created, before execute is called.
		if (showLoading) {
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage("Loading...");
			progressDialog.show();
		}
	}

	protected ArrayList<AppEntry> loadLaunchableApps(Void... args) {
		final ArrayList<AppEntry> launchableApps = new ArrayList<>();
		final Intent intent = new Intent(Intent.ACTION_MAIN, null);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		final List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(intent, 0);
		for (int i = 0; i < activities.size(); i++) {
			String packageName = activities.get(i).activityInfo.packageName;
			// A package with several launcher activities yields one entry per activity.
			if (packageName.equals(context.getPackageName()))
				continue;
			launchableApps.add(new AppEntry(packageName, activities.get(i).activityInfo.name, activities.get(i).activityInfo.loadIcon(context.getPackageManager())));
		}
		return launchableApps;
	}

	/**
	 * Overriders should call this method so the dialog is cancelled.
	 */
	public void onAppsLoaded(ArrayList<AppEntry> appEntries) {
		super.onPostExecute(appEntries);
		if (progressDialog != null)
			progressDialog.cancel();
	}

	@Override
	protected ArrayList<AppEntry> doInBackground(Void... params) {
		return loadLaunchableApps(params);
	}

	@Override
	public void onPostExecute(ArrayList<AppEntry> appEntries) {
		onAppsLoaded(appEntries);
	}
}
