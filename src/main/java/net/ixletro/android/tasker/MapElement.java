package net.ixletro.android.tasker;

import android.content.res.Resources;

/**
 * A map in a scene; only its control labels are part of this build.
 */
public final class MapElement
{
	/**
	 * The map controls have no labels in this build.
	 */
	public static String[] getControlLabels (Resources res)
	{
		// An empty array, never null, so callers can loop over it without a check.
		return new String[0];
	}
}
