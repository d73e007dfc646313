package unnamed;

/** A chosen shortcut app, as it is saved. */
public class AppSelection {
	private String packageName;
	/**
	 * Neither name may hold "/" or a newline, since each selection is saved as one
	 * "package/activity" line.
	 */
	private String activityName;

	public AppSelection(String packageName, String activityName) {
		this.packageName = packageName;
		this.activityName = activityName;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getActivityName() {
		return activityName;
	}
}
