package net.ixletro.android.tasker;

import android.content.res.Resources;

/**
 * The app's preferences that an action can set to a choice.
 */
public final class ChoicePrefs
{
	/**
	 * Their choices have no labels in this build.
	 */
	public static String[] getLabels (Resources res)
	{
		// Empty rather than null, so a list built from it has no entries.
		return new String[0];
	}
}
