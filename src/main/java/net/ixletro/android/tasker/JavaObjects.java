package net.ixletro.android.tasker;

import android.content.res.Resources;

/**
 * The Java objects that the Java function action keeps.
 */
public final class JavaObjects
{
	/**
	 * None is kept in this build.
	 */
	public static String[] getLabels (Resources res)
	{
		return new String[0];
	}
}
