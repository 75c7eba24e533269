package net.ixletro.android.tasker;

/**
 * Alarm clock apps, with the actions they send when an alarm goes off and when it is done, by
 * index. The code names none yet.
 */
public final class AlarmPackages
{
	/**
	 * The three arrays are parallel by index and must keep the same length.
	 */
	public static final String[] PACKAGES = {};
	public static final String[] ALARM_ACTIONS = {};
	public static final String[] ALARM_DONE_ACTIONS = {};
}
