package net.ixletro.android.tasker;

/**
 * The clock alarm setting.
 */
public final class ClockAlarms
{
	/**
	 * Stored as an ordinal, matching the label positions.
	 */
	public static final int DEFAULT_MODE = ClockAlarmMode.Never.ordinal ();
}
