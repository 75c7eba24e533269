package net.ixletro.android.tasker;

/**
 * When time checks are scheduled as alarm clocks, in the order of the clock alarm setting's
 * labels.
 */
public enum ClockAlarmMode
{
	/**
	 * The setting stores these ordinals, so the order must stay that of the labels.
	 */
	Never,
	Always,
	WhenOff
}
