package net.ixletro.android.tasker;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.SensorManager;
import android.net.Uri;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Environment;
import android.os.Process;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.widget.ArrayAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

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
		// AlarmManager.setExact exists from API 19.
		return getSdkVersion () >= 19;
	}

	public static boolean supportsExactAndAllowWhileIdle ()
	{
		// AlarmManager.setExactAndAllowWhileIdle exists from API 23.
		return getSdkVersion () >= 23;
	}

	private static boolean initialized = false;

	/**
	 * The app's start-up, run once before its catalogues are used: the plugins, the names of the
	 * states, events and actions, their order, and what this device lacks.
	 */
	public static synchronized void ensureInit ()
	{
		Context context = MyApplication.getContext ();
		// Without a context nothing is done and initialized stays false, so a later call tries
		// again. Being synchronized, a second caller waits until the loads are done.
		if (!initialized && context != null)
		{
			// Set before the loads, so a load that throws is not run again.
			initialized = true;
			PluginRegistry.refresh (context);
			// Names are loaded before the sorts, which order by them.
			StateRegistry.loadNames (context);
			StateRegistry.sortStates (context);
			StateRegistry.refreshUnavailable (context, false);
			EventSpecs.loadEventNames (context);
			EventSpecs.sortEventLists (context);
			EventSpecs.updateDisabledCodes (context, false);
			ActionSpecs.loadActionNames (context);
			ActionSpecs.loadActionSpecs (context);
			ActionSpecs.initUnavailable (context, false);
		}
	}

	public static boolean isEmpty (Collection c)
	{
		// null counts as empty.
		return c == null || c.isEmpty ();
	}

	/**
	 * The entries that contain the filter, in any case.
	 */
	public static List findMatches (String[] array, String filter)
	{
		List<String> matches = new ArrayList<String> ();
		for (String s : array)
			if (VariableResolver.matches (s, filter, true))
				matches.add (s);
		return matches;
	}

	public static boolean hasSensor (Context context, int sensorType)
	{
		SensorManager sm = (SensorManager) ServiceLocator.getService (context, Context.SENSOR_SERVICE, "StringUtils", "hasSensor");
		return sm != null && sm.getDefaultSensor (sensorType) != null;
	}

	/**
	 * Whether an app can send text messages.
	 */
	public static boolean hasMessaging (PackageManager pm)
	{
		return !pm.queryIntentActivities (new Intent (Intent.ACTION_SENDTO, Uri.parse ("smsto:")), 0).isEmpty ();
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
		// A null array gives -1; a null entry throws, while a null str just never matches.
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
		// array must not be null, unlike the String version.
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
			// Spaces around the number are allowed; e.g. " 42 " gives 42, while "4.2", an
			// overflowing value or a null str give null.
			return Integer.valueOf (str.trim ());
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/**
	 * Returns null when str is not a number.
	 */
	public static Long parseLong (String str)
	{
		try
		{
			// A null str, a fraction or a value past the long range give null.
			return Long.valueOf (str.trim ());
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/**
	 * Returns null when str is not a number.
	 */
	public static Double parseDouble (String str)
	{
		try
		{
			// Forms such as "1e3" and "NaN" are accepted; " 1e3 " gives 1000.0.
			return Double.valueOf (str.trim ());
		}
		catch (Exception e)
		{
			return null;
		}
	}

	public static String textOf (TextView view)
	{
		return view.getText ().toString ();
	}

	public static void setText (TextView view, String text)
	{
		view.setText (text);
	}

	/**
	 * This is the standard build, which has no alternative labels.
	 */
	public static boolean isAltBuild ()
	{
		return false;
	}

	public static boolean isLandscape (Activity activity)
	{
		return activity.getResources ().getConfiguration ().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	public static SpinnerAdapter arrayAdapter (Context context, int arrayId)
	{
		return stringAdapter (context, ResourceArrays.getStringArray (context, arrayId));
	}

	public static SpinnerAdapter stringAdapter (Context context, String[] items)
	{
		ArrayAdapter<String> adapter = new ArrayAdapter<String> (context, android.R.layout.simple_spinner_item, items);
		adapter.setDropDownViewResource (android.R.layout.simple_spinner_dropdown_item);
		return adapter;
	}

	public static void flash (Context context, int strId)
	{
		Toast.makeText (context, ResourceArrays.getString (context, strId), Toast.LENGTH_SHORT).show ();
	}

	public static void flashLong (Context context, int strId)
	{
		Toast.makeText (context, ResourceArrays.getString (context, strId), Toast.LENGTH_LONG).show ();
	}

	public static void flashError (Context context, int strId, Object... args)
	{
		Toast.makeText (context, ResourceArrays.getString (context, strId, args), Toast.LENGTH_LONG).show ();
	}

	public static void flashText (Context context, String text)
	{
		Toast.makeText (context, text, Toast.LENGTH_SHORT).show ();
	}

	public static void flashWarningText (Context context, String text)
	{
		Toast.makeText (context, text, Toast.LENGTH_LONG).show ();
	}

	public static String joinTitle (String title, String subtitle)
	{
		// E.g. "Net" and "Wifi" give "Net: Wifi"; a null part shows as "null".
		return title + ": " + subtitle;
	}

	/**
	 * Android 5 brought interruption modes in place of the silent mode.
	 */
	public static boolean isNewInterruptModel ()
	{
		return getSdkVersion () >= 21;
	}

	/**
	 * Short labels on a narrow screen.
	 */
	public static boolean useShortLabels ()
	{
		// Read from the system resources, not an activity's; e.g. a screen 320 dp wide gets short
		// labels.
		return android.content.res.Resources.getSystem ().getConfiguration ().screenWidthDp < 360;
	}

	public static boolean hasVibrator (Context context)
	{
		Vibrator v = (Vibrator) ServiceLocator.getService (context, Context.VIBRATOR_SERVICE, "StringUtils", "hasVibrator");
		return v != null && v.hasVibrator ();
	}

	public static void vibrate (Context context, long ms)
	{
		Vibrator v = (Vibrator) ServiceLocator.getService (context, Context.VIBRATOR_SERVICE, "StringUtils", "vibrate");
		if (v != null)
			v.vibrate (ms);
	}

	public static boolean hasPermission (Context context, String permission)
	{
		// Context.checkSelfPermission needs API 23 or later.
		return context.checkSelfPermission (permission) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Whether the system allows the app an operation, such as android:write_sms.
	 */
	public static boolean appOpAllowed (Context context, String op)
	{
		// 0 is AppOpsManager.MODE_ALLOWED; without the reflected service the answer is false.
		return AppOpsReflector.isAvailable (context)
			&& AppOpsReflector.checkOp (AppOpsReflector.getAppOpsService (context), op, Process.myUid (), context.getPackageName ()) == 0;
	}

	/**
	 * Logs what the device is, for reports of what it lacks.
	 */
	public static void refreshDeviceInfo ()
	{
		Logger.log ("Device", Build.MANUFACTURER + " " + Build.MODEL + " SDK " + getSdkVersion ());
	}

	/**
	 * The broadcast that asks the media scanner to read a file or folder.
	 */
	public static Intent scanCardIntent ()
	{
		return new Intent (Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
	}

	/**
	 * The broadcast to the settings' power widget that toggles GPS, on the systems that take it.
	 */
	public static Intent gpsToggleIntent ()
	{
		return new Intent ().setComponent (new ComponentName ("com.android.settings", "com.android.settings.widget.SettingsAppWidgetProvider"))
			.addCategory (Intent.CATEGORY_ALTERNATIVE);
	}

	public static boolean hasScheme (Uri uri, String scheme)
	{
		// A uri without a scheme gives false; scheme itself must not be null.
		return scheme.equals (uri.getScheme ());
	}

	/**
	 * Null when the file cannot be read.
	 */
	public static String readFile (File file)
	{
		try
		{
			// The file is read whole and decoded as UTF-8; bytes that are not UTF-8 become
			// replacement characters.
			return new String (FileActions.readBytes (file), StandardCharsets.UTF_8);
		}
		catch (Exception e)
		{
			Logger.warn ("StringUtils", "readFile: " + file + ": " + e.toString ());
			return null;
		}
	}

	/**
	 * A relative path is taken from the external storage.
	 */
	public static String expandPath (String path)
	{
		// Only a leading separator counts as absolute; e.g. "a/b" is taken as a/b under the
		// external storage.
		return path.startsWith (File.separator) ? path : new File (Environment.getExternalStorageDirectory (), path).getPath ();
	}

	/**
	 * Unregisters a receiver that may not be registered.
	 */
	public static void safeUnregister (Context context, BroadcastReceiver receiver)
	{
		try
		{
			// Unregistering a receiver that is not registered throws IllegalArgumentException,
			// which is logged here instead.
			context.unregisterReceiver (receiver);
		}
		catch (Exception e)
		{
			Logger.warn ("StringUtils", "safeUnregister: " + e.toString ());
		}
	}

	/**
	 * The text is a format only when arguments are given.
	 */
	public static void flashError (Context context, String text, Object... args)
	{
		showToast (context, text, args);
	}

	public static int hash (String str)
	{
		// null gives 0 rather than throwing.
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
		// With arguments, each % in text must be a valid format, e.g. "%d files" with 3 gives "3
		// files"; without them, text is shown as it is.
		String msg = isEmpty (fmtArgs) ? text : String.format (text, fmtArgs);
		Toast.makeText (context, msg, Toast.LENGTH_LONG).show ();
	}
}
