package net.ixletro.android.tasker;

import android.content.Context;

/**
 * Whether the user sees the advanced parts: all but in beginner mode.
 */
public final class UserLevel
{
	public static boolean isAdvanced (Context context)
	{
		// Advanced is simply not beginner; there is no third level.
		return !Settings.isBeginnerMode (StringUtils.getPrefs (context));
	}
}
