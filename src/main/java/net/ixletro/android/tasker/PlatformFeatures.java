package net.ixletro.android.tasker;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

/**
 * Platform capabilities that are found by looking for the methods behind them.
 */
public final class PlatformFeatures
{
	/**
	 * Wi-Fi hotspot control needs WifiManager.setWifiApEnabled.
	 */
	public static boolean hasWifiApControl ()
	{
		// This looks the method up by name and exact parameter types; null means this platform has
		// no such method, so there is no hotspot control.
		return ReflectionUtils.getMethodWithTypes (WifiManager.class, "setWifiApEnabled",
			new Class[]{WifiConfiguration.class, boolean.class}) != null;
	}
}
