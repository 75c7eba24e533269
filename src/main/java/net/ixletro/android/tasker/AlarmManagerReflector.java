/*
 * Calls alarm-scheduling methods of AlarmManager through reflection, so the code runs on SDK
 * levels that lack them. initMethods resolves the methods once, and only the can* methods trigger
 * it, so a caller has to run one of those checks first. A setter or getter called before that
 * finds a null Method, which ReflectionUtils logs and ignores. The alarm-clock methods are looked
 * up only when AlarmClockInfoReflector has found its constructor.
 */
package net.ixletro.android.tasker;

import android.app.AlarmManager;
import android.app.PendingIntent;

import java.lang.reflect.Method;

public final class AlarmManagerReflector
{
	private static boolean initialized = false;
	private static Method setExactAndAllowWhileIdleMethod = null;
	private static Method setExactMethod = null;
	private static Method setAlarmClockMethod = null;
	private static Method getNextAlarmClockMethod = null;

	/**
	 * Returns the platform alarm info object, or null when the method is missing or the call
	 * fails; its contents are read through AlarmClockInfoReflector.
	 */
	public static Object getNextAlarmClock (AlarmManager mgr)
	{
		return ReflectionUtils.invokeMethod (getNextAlarmClockMethod, mgr);
	}

	public static void setExactAndAllowWhileIdle (AlarmManager mgr, int type, long triggerAtMillis, PendingIntent operation)
	{
		// returns void

		ReflectionUtils.invokeMethodWithThreeArgs (setExactAndAllowWhileIdleMethod, mgr, -1, type, triggerAtMillis, operation);
	}

	public static void setAlarmClock (AlarmManager mgr, long triggerTime, PendingIntent showIntent)
	{
		// If construction fails, null is passed as the info argument to setAlarmClock.
		Object api = AlarmClockInfoReflector.newAlarmClockInfo (triggerTime, showIntent);
		ReflectionUtils.invokeMethodWithTwoArgs (setAlarmClockMethod, mgr, -1, api, showIntent);	
	}

	public static boolean canSetExactAndAllowWhileIdle ()
	{
		initMethods ();
		return setExactAndAllowWhileIdleMethod != null;
	}	

	public static void setExact (AlarmManager mgr, int type, long triggerAtMillis, PendingIntent operation)
	{
		ReflectionUtils.invokeMethodWithThreeArgs (setExactMethod, mgr, -1, type, triggerAtMillis, operation);
	}

	/**
	 * Returns false whenever setExactAndAllowWhileIdle is supported, because initMethods then
	 * skips the setExact lookup.
	 */
	public static boolean canSetExact ()
	{				
		initMethods ();
		return setExactMethod != null;
	}

	public static boolean canSetAlarmClock ()
	{
		initMethods ();
		return setAlarmClockMethod != null;
	}

	private static void initMethods ()
	{
		if (!initialized)
		{
			// Only one exact setter is looked up: the while-idle variant when supported, otherwise
			// setExact.
			if (StringUtils.supportsExactAndAllowWhileIdle ())
				setExactAndAllowWhileIdleMethod = ReflectionUtils.getMethodWithTypes
							(AlarmManager.class, "setExactAndAllowWhileIdle", new Class[]{int.class, long.class, PendingIntent.class});
			else if (StringUtils.supportsExact ())
				setExactMethod = ReflectionUtils.getMethodWithTypes (AlarmManager.class, "setExact", new Class[]{int.class, long.class, PendingIntent.class});

			// initReflection keeps its own flag, so calling it here does no harm if it already
			// ran.
			if (AlarmClockInfoReflector.initReflection ())
				if (AlarmClockInfoReflector.isAvailable ()) 
				{
					setAlarmClockMethod = ReflectionUtils.getMethodWithTypes (AlarmManager.class, "setAlarmClock",
								new Class[]{AlarmClockInfoReflector.getAlarmClockInfoClass (), PendingIntent.class});
					getNextAlarmClockMethod = ReflectionUtils.getMethodNoSdk (AlarmManager.class, "getNextAlarmClock");
				}

			initialized = true;
		}
	}
}
