/*
 * Reaches hidden tethering and mobile-data methods of ConnectivityManager by reflection.
 * initMethods resolves all of them once, and every public method calls it first, so any entry
 * point works without setup. The manager is fetched from ServiceLocator under the connectivity
 * service name on each call. A missing method or failed call becomes false, null or no action,
 * according to the return-type code each call passes to ReflectionUtils.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.net.ConnectivityManager;

import java.lang.reflect.Method;

public final class TetheringReflector
{
	private static boolean initialized = false;
	private static Method setRadioMethod = null;
	private static Method getTetherableIfacesMethod = null;
	private static Method getTetheredIfacesMethod = null;
	private static Method tetherMethod = null;
	private static Method untetherMethod = null;
	private static Method isTetheringSupportedMethod = null;
	private static Method getTetherableUsbRegexsMethod = null;
	private static Method getTetherableWifiRegexsMethod = null;
	private static Method getMobileDataEnabledMethod = null;
	private static Method setMobileDataEnabledMethod = null;

	public static void setMobileDataEnabled (ConnectivityManager mgr, boolean value)
	{
		initMethods ();
		// The boolean is boxed into the argument array and unboxed back by Method.invoke; the code
		// is -1 because the result is not used.
		ReflectionUtils.invokeMethodWithArg (setMobileDataEnabledMethod, mgr, -1, value);
	}

	public static boolean isSetRadioAvailable ()
	{
		initMethods ();
		return setRadioMethod != null;
	}

	public static boolean isTetheringAvailable (Context context)
	{
		initMethods ();
		// All three must hold: PlatformFeatures reports Wi-Fi AP control, the platform says
		// tethering is supported, and the list of tetherable Wi-Fi interface patterns is
		// non-empty.
		return (PlatformFeatures.hasWifiApControl () && isTetheringSupported (context)) &&	!StringUtils.isEmpty (getTetherableWifiRegexs (context));
	}

	public static boolean tether (Context context, String iface)
	{
		initMethods ();
		return invokeTetherResult (context, iface, tetherMethod);
	}

	private static boolean invokeTetherResult (Context context, String iface, Method method)
	{
		initMethods ();

		// Code -1 leaves a failure as null, which the next line treats as false.
		Integer tetherResult = (Integer)ReflectionUtils.invokeMethodWithArg (method, getConnectivityManager (context), -1, iface);

		return tetherResult != null && tetherResult == 0;	// TETHER_ERROR_NO_ERROR
	}

	/**
	 * With code 0, a missing method or failed call returns false instead of breaking the unboxing.
	 */
	public static boolean getMobileDataEnabled (ConnectivityManager mgr)
	{
		initMethods ();
		return (Boolean)ReflectionUtils.invokeMethodWithType (getMobileDataEnabledMethod, mgr, 0);   // 0 == BOOLEAN
	}

	public static boolean setRadio (ConnectivityManager mgr, int radio, boolean enabled)
	{
		initMethods ();
		return (Boolean)ReflectionUtils.invokeMethodWithTwoArgs (setRadioMethod, mgr, 0, radio, enabled);   // 0 == BOOLEAN
	}

	/**
	 * Checks only the getter; isMobileDataAvailable also requires the setter.
	 */
	public static boolean isMobileDataControllable ()
	{
		initMethods ();
		return getMobileDataEnabledMethod != null;
	}

	public static boolean hasUsbTethering (Context context)
	{
		initMethods ();
		// On SDK 16 and later this returns false regardless of the USB patterns.
		if (StringUtils.getSdkVersion () < 16 && isTetheringSupported (context))
		{
			initMethods ();
			String[] regexes = (String[])ReflectionUtils.invokeMethod (getTetherableUsbRegexsMethod, getConnectivityManager (context));
			return !StringUtils.isEmpty (regexes);
		}

		return false;
	}

	public static boolean untether (Context context, String iface)
	{
		initMethods ();
		return invokeTetherResult (context, iface, untetherMethod);
	}

	public static boolean isMobileDataAvailable ()
	{
		initMethods ();
		return getMobileDataEnabledMethod != null && setMobileDataEnabledMethod != null;
	}

	public static String[] getTetherableIfaces (Context context)
	{
		initMethods ();
		return (String[])ReflectionUtils.invokeMethod (getTetherableIfacesMethod, getConnectivityManager (context));
	}

	/**
	 * The flag is set even when lookups fail, so missing methods stay null and are not searched
	 * for again; no SDK check is applied to any lookup.
	 */
	private static void initMethods ()
	{
		if (!initialized)
		{
			isTetheringSupportedMethod = ReflectionUtils.getMethodNoSdk (ConnectivityManager.class, "isTetheringSupported");
			tetherMethod = ReflectionUtils.getMethodWithTypes (ConnectivityManager.class, "tether", new Class[]{String.class});
			untetherMethod = ReflectionUtils.getMethodWithTypes (ConnectivityManager.class, "untether", new Class[]{String.class});
			getTetherableIfacesMethod = ReflectionUtils.getMethodNoSdk (ConnectivityManager.class, "getTetherableIfaces");
			getTetheredIfacesMethod = ReflectionUtils.getMethodNoSdk (ConnectivityManager.class, "getTetheredIfaces");
			getTetherableWifiRegexsMethod = ReflectionUtils.getMethodNoSdk (ConnectivityManager.class, "getTetherableWifiRegexs");
			getTetherableUsbRegexsMethod = ReflectionUtils.getMethodNoSdk (ConnectivityManager.class, "getTetherableUsbRegexs");

			getMobileDataEnabledMethod = ReflectionUtils.getMethodNoSdk (ConnectivityManager.class, "getMobileDataEnabled");
			setMobileDataEnabledMethod = ReflectionUtils.getMethodWithTypes (ConnectivityManager.class, "setMobileDataEnabled", new Class[]{boolean.class});

			setRadioMethod = ReflectionUtils.getMethodWithTypes (ConnectivityManager.class, "setRadio", new Class[]{ int.class, boolean.class});

			initialized = true;
		}
	}

	public static String[] getTetheredIfaces (Context context)
	{
		initMethods ();
		return (String[])ReflectionUtils.invokeMethod (getTetheredIfacesMethod, getConnectivityManager (context));
	}

	public static String[] getTetherableWifiRegexs (Context context)
	{
		initMethods ();
		return (String[])ReflectionUtils.invokeMethod (getTetherableWifiRegexsMethod, getConnectivityManager (context));
	}

	public static String getFirstUsbRegex (Context context)
	{
		initMethods ();

		String[] regexes = (String[])ReflectionUtils.invokeMethod (getTetherableUsbRegexsMethod, getConnectivityManager (context));

		// Returns null when the pattern list is missing or empty, otherwise its first entry.
		return StringUtils.isEmpty (regexes) ? null : regexes[0];
	}

	public static boolean isTetheringSupported (Context context)
	{
		initMethods ();

		boolean	tetherable = false;

		ConnectivityManager connMgr = getConnectivityManager (context);
		// Returns false when the manager or the method is missing; with code 0 a failed call also
		// comes back as false.
		if (connMgr != null && isTetheringSupportedMethod != null)
			tetherable = (Boolean)ReflectionUtils.invokeMethodWithType (isTetheringSupportedMethod, connMgr, 0);    // BOOLEAN

		return tetherable;
	}

	/**
	 * Returns null when no connectivity service comes back, which the callers above turn into
	 * false or null.
	 */
	private static ConnectivityManager getConnectivityManager (Context context)
	{
		return (ConnectivityManager)ServiceLocator.getService (context, "connectivity", "Mirror", "getManager/con");
	}
}
