package net.ixletro.android.tasker;

import android.content.Context;

/**
 * The device's lights, where the system has their service.
 */
public final class Lights
{
	public static boolean isSupported (Context context)
	{
		return ServiceLocator.getService (context, "lights", "Lights", "isSupported") != null;
	}
}
