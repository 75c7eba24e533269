/*
 * Drives the camera2 CameraManager torch through reflection on SDK 21 and later. isAvailable and
 * hasSetTorchMode run the one-time lookup of the class and its setTorchMode(String, boolean) and
 * getCameraIdList methods. The manager object itself comes from ServiceLocator under the service
 * name camera.
 */
package net.ixletro.android.tasker;

import android.content.Context;

import java.lang.reflect.Method;

public final class CameraReflector
{
	private static boolean initialized = false;
	private static Class cameraManagerClass = null;
	private static Method setTorchModeMethod = null;
	private static Method getCameraIdListMethod = null;

	public static Object getCameraService (Context context)
	{
		return ServiceLocator.getService (context, "camera", "Mirror", "getService");
	}

	public static boolean isAvailable ()
	{
		initMethods ();
		return cameraManagerClass != null;
	}

	public static boolean setTorchMode (Object mgr, String cameraId, boolean mode)
	{
		// Any exception from the call, including one the platform throws and invoke wraps, is
		// logged and reported as false.
		boolean	state = true;
		try
		{
			// returns void
			setTorchModeMethod.invoke (mgr, cameraId, mode);
		}
		catch (Exception e)
		{
			Logger.log ("Mirror", "failed to setTorchMode for camera " + cameraId + ": " + e.toString ());
			state = false;
		}
		return state;
	}

	public static String[] getCameraIdList (Object mgr)
	{
		// Returns null when the method is missing or the call fails.
		return (String[])ReflectionUtils.invokeMethod (getCameraIdListMethod, mgr);
	}

	public static boolean hasSetTorchMode ()
	{
		initMethods ();
		return setTorchModeMethod != null;
	}

	private static void initMethods ()
	{
		if (!initialized)
		{
			// Below SDK 21 every handle stays null, so both availability checks report false.
			if (StringUtils.getSdkVersion () >= 21)
			{
				if ((cameraManagerClass = ReflectionUtils.loadClass ("android.hardware.camera2.CameraManager")) != null)
				{
					setTorchModeMethod = ReflectionUtils.getMethodWithTypes (cameraManagerClass, "setTorchMode", new Class[]{String.class, boolean.class});
					getCameraIdListMethod = ReflectionUtils.getMethodNoSdk (cameraManagerClass, "getCameraIdList");
				}
			}

			initialized = true;
		}
	}	
}
