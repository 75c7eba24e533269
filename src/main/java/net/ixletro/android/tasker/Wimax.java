package net.ixletro.android.tasker;

import android.content.Context;

/**
 * WiMAX, on the devices whose system has its service.
 */
public final class Wimax
{
	public static boolean isSupported (Context context)
	{
		// Only the lookup matters: any non-null service counts as support.
		return ServiceLocator.getService (context, "wimax", "Wimax", "isSupported") != null;
	}
}
