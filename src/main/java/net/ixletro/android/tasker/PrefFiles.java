package net.ixletro.android.tasker;

/**
 * Names of the app's SharedPreferences files.
 */
public final class PrefFiles
{
	/**
	 * These are the file names on disk, so renaming one leaves the values stored under the old
	 * name behind.
	 */
	public static final String COUNTERS = "counters";
	public static final String UI_STATE = "uistate";
	public static final String VARIABLES = "variables";
}
