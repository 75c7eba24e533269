package net.ixletro.android.tasker;

/**
 * The alarm apps of event 446, by the index of the event's first argument.
 */
public final class GentleAlarmPackages
{
	public static final String[] PACKAGES = { "com.mobitobi.android.gentlealarm", "com.mobitobi.android.gentlealarmbeta", "com.mobitobi.android.gentlealarmtrial" };
}
