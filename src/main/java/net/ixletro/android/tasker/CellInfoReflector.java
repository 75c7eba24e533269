/*
 * Resolves CellInfo.isRegistered by reflection on SDK 17 and later; isAvailable performs the
 * one-time lookup and must be called before isRegistered.
 */
package net.ixletro.android.tasker;

import java.lang.reflect.Method;

public final class CellInfoReflector
{
	private static Method isRegisteredMethod = null;
	private static boolean initialized = false;
	private static Class cellInfoClass = null;

	public static boolean isAvailable ()
	{
		if (!initialized)
		{
			if (StringUtils.getSdkVersion () >= 17)
				isRegisteredMethod = ReflectionUtils.getMethodNoSdk (cellInfoClass = ReflectionUtils.loadClass ("android.telephony.CellInfo"), "isRegistered");

			initialized = true;
		}

		// Availability is judged by the class, not by the method.
		return cellInfoClass != null;
	}

	public static boolean isRegistered (Object cellInfo)
	{
		return (Boolean)ReflectionUtils.invokeMethod (isRegisteredMethod, cellInfo);
	}
}
