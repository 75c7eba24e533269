package net.ixletro.android.tasker;

import android.content.res.Resources;

/**
 * What the test action of the display group can test.
 */
public final class DisplayTest
{
	/**
	 * The tests have no labels in this build.
	 */
	public static String[] getLabels (Resources res)
	{
		// Empty rather than null, so a list built from it has no entries.
		return new String[0];
	}
}
