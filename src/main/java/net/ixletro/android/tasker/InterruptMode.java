package net.ixletro.android.tasker;

import android.content.res.Resources;

/**
 * The device's interruption modes.
 */
public final class InterruptMode
{
	/**
	 * They have no labels in this build.
	 */
	public static String[] getLabels (Resources res)
	{
		return new String[0];
	}
}
