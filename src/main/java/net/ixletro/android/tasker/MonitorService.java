package net.ixletro.android.tasker;

import android.content.Context;

/**
 * The monitor that checks the profiles.
 */
public final class MonitorService
{
	/**
	 * The drawable name of the notification's icon when none is chosen.
	 */
	public static String getDefaultIconName (Context context)
	{
		return context.getResources ().getStringArray (R.array.notification_icons)[0];
	}

	/**
	 * The profiles active now: none while the monitor does not run, as in this build.
	 */
	public static int[] getActiveProfileIds ()
	{
		return new int[0];
	}
}
