package net.ixletro.android.tasker;

/**
 * A launchable app: its package, activity and label.
 */
public final class AppEntry
{
	public final String packageName;
	/**
	 * This is the launcher activity's name as ActivityInfo gives it.
	 */
	public final String className;
	public final String label;

	AppEntry (String packageName, String className, String label)
	{
		this.packageName = packageName;
		this.className = className;
		this.label = label;
	}
}
