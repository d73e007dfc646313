/*
 * Holds one launcher activity's package, activity name and icon for the chooser. It also holds a
 * chosen flag that starts false and is the only field that changes after construction.
 */
package unnamed;

import android.graphics.drawable.Drawable;

/** A launcher activity shown in the chooser, with whether it is chosen. */
public class AppEntry {
	private String packageName;
	private String activityName;
	private Drawable icon;
	private boolean selected;

	public AppEntry(String packageName, String activityName, Drawable icon) {
		this.packageName = packageName;
		this.activityName = activityName;
		this.icon = icon;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getActivityName() {
		return activityName;
	}

	public Drawable getIcon() {
		return icon;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
