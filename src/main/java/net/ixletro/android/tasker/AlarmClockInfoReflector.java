/*
 * Wraps the platform alarm-clock info class, which this code reaches only by reflection.
 * initReflection looks up the class on SDK 21 and later, along with its (long, PendingIntent)
 * constructor and two getters, once per process. The other methods use those cached static
 * handles. Nothing else fills the fields, so initReflection has to run before any other call.
 */
package net.ixletro.android.tasker;

import android.app.PendingIntent;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public final class AlarmClockInfoReflector
{
	/**
	 * Set after the first initReflection even when the lookup fails, so a missing class is not
	 * searched for again.
	 */
	private static boolean initialized = false;
	private static Class alarmClockInfoClass = null;
	private static Constructor ctor = null;
	private static Method getTriggerTimeMethod = null;
	private static Method getShowIntentMethod = null;

	public static long getTriggerTime (Object api)
	{
		// Passing 7 makes ReflectionUtils substitute 0L when the call fails or the method is
		// missing, so the cast and unboxing to long never meet null.
		return (Long)ReflectionUtils.invokeMethodWithType (getTriggerTimeMethod, api, 7);	
	}

	public static Class getAlarmClockInfoClass ()
	{
		return alarmClockInfoClass;
	}

	public static Object newAlarmClockInfo (long triggerTime, PendingIntent showIntent)
	{
		Object api = null;

		try
		{
			// triggerTime is boxed for the varargs call and unboxed back to long by the
			// constructor; any exception is logged below and null is returned.
			api = ctor.newInstance(triggerTime, showIntent);
		}
		catch (Exception e)
		{
			Logger.warn("Mirror", "construct " + alarmClockInfoClass.getName (), e);
		}

		return api;
	}

	public static PendingIntent getShowIntent (Object api)
	{
		// With code 9 a failed or missing call stays null.
		return (PendingIntent)ReflectionUtils.invokeMethodWithType (getShowIntentMethod, api, 9);
	}

	public static boolean isAvailable ()
	{
		// The class can load while the constructor lookup fails, so this is stricter than the
		// result of initReflection.
		return ctor != null;
	}

	public static boolean initReflection ()
	{
		if (!initialized)
		{
			if (StringUtils.getSdkVersion () >= 21)
				if ((alarmClockInfoClass = ReflectionUtils.loadClass ("android.app.AlarmManager$AlarmClockInfo")) != null)
				{
					ctor = ReflectionUtils.getConstructorAux (alarmClockInfoClass, new Class[]{long.class, PendingIntent.class}, false);
					getTriggerTimeMethod = ReflectionUtils.getMethodNoSdk (alarmClockInfoClass, "getTriggerTime");
					getShowIntentMethod = ReflectionUtils.getMethodNoSdk (alarmClockInfoClass, "getShowIntent");
				}

			initialized = true;
		}

		return alarmClockInfoClass != null;
	}
}
