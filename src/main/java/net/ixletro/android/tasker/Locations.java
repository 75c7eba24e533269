package net.ixletro.android.tasker;

import android.location.LocationManager;

/**
 * Location providers.
 */
public final class Locations
{
	/**
	 * False where the provider cannot be asked.
	 */
	public static boolean isProviderEnabled (LocationManager manager, String provider)
	{
		// Any exception the manager throws is logged and counted as a disabled provider.
		try
		{
			return manager.isProviderEnabled (provider);
		}
		catch (Exception e)
		{
			Logger.warn ("Locations", provider + ": " + e.toString ());
			return false;
		}
	}
}
