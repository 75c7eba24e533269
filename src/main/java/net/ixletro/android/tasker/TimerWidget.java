package net.ixletro.android.tasker;

import android.content.res.Resources;

/**
 * The timer widget.
 */
public final class TimerWidget
{
	/**
	 * Its controls have no labels in this build.
	 */
	public static String[] getControlLabels (Resources res)
	{
		// An empty array, never null, so the callers can loop over it.
		return new String[0];
	}
}
