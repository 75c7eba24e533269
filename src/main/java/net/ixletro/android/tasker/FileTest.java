package net.ixletro.android.tasker;

import android.content.res.Resources;

/**
 * What the test action of the file group can test.
 */
public final class FileTest
{
	/**
	 * The tests have no labels in this build.
	 */
	public static String[] getLabels (Resources res)
	{
		return new String[0];
	}
}
