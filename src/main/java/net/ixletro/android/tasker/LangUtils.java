package net.ixletro.android.tasker;

import android.content.SharedPreferences;

import java.util.Locale;

/**
 * The interface language.
 */
public final class LangUtils
{
	/**
	 * The chosen language's code, else the device's.
	 */
	public static String getLanguage (SharedPreferences prefs)
	{
		return prefs.getString ("lang", Locale.getDefault ().getLanguage ());
	}

	public static boolean hasText (String str)
	{
		return str != null && str.trim ().length () > 0;
	}
}
