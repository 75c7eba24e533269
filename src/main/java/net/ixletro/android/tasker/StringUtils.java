package net.ixletro.android.tasker;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.widget.Toast;

/**
 * Small helpers shared by the whole app: device level, arrays, numbers, preferences and toasts.
 */
public final class StringUtils
{
	public static int getSdkVersion ()
	{
		return Build.VERSION.SDK_INT;
	}

	public static boolean supportsExact ()
	{
		return getSdkVersion () >= 19;
	}

	public static boolean supportsExactAndAllowWhileIdle ()
	{
		return getSdkVersion () >= 23;
	}

	public static boolean isEmpty (Object[] array)
	{
		return array == null || array.length == 0;
	}

	/**
	 * Index of the first entry equal to str, or -1.
	 */
	public static int indexOf (String str, String[] array)
	{
		if (array != null)
			for (int i = 0; i < array.length; i++)
				if (array[i].equals (str))
					return i;

		return -1;
	}

	/**
	 * Index of the first entry equal to value, or -1.
	 */
	public static int indexOf (int value, int[] array)
	{
		for (int i = 0; i < array.length; i++)
			if (array[i] == value)
				return i;

		return -1;
	}

	/**
	 * Returns null when str is not a whole number.
	 */
	public static Integer toInteger (String str)
	{
		try
		{
			return Integer.valueOf (str.trim ());
		}
		catch (Exception e)
		{
			return null;
		}
	}

	public static int hash (String str)
	{
		return str == null ? 0 : str.hashCode ();
	}

	public static SharedPreferences getPrefs (Context context)
	{
		return PreferenceManager.getDefaultSharedPreferences (context);
	}

	/**
	 * The text is a format only when arguments are given.
	 */
	public static void showToast (Context context, String text, Object[] fmtArgs)
	{
		String msg = isEmpty (fmtArgs) ? text : String.format (text, fmtArgs);
		Toast.makeText (context, msg, Toast.LENGTH_LONG).show ();
	}
}
