/*
 * Looks up the theme names and the divider colour in the app's resources.
 */
package net.ixletro.android.tasker;

import android.content.Context;

/**
 * The app's themes.
 */
public final class ThemeUtils
{
	public static String[] getThemeNames (Context context)
	{
		return context.getResources ().getStringArray (R.array.theme_names);
	}

	public static int getDividerColorRes (Context context)
	{
		// The same resource for every context; the context is not read.
		return R.color.divider;
	}
}
