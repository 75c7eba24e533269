package net.ixletro.android.tasker;

import android.content.res.Resources;

/**
 * The changes of a timer that its event tells apart.
 */
public final class TimerOptions
{
	public static String[] getOptions (Resources res)
	{
		return res.getStringArray (R.array.timer_changes);
	}
}
