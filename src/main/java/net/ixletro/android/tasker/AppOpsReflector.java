/*
 * Checks app-op permissions through a reflected AppOpsManager.checkOp(String, int, String),
 * resolved on SDK 19 and later. isAvailable performs the one-time lookup and also requires the
 * system service, so it must report true before checkOp is used. checkOp logs every result.
 */
package net.ixletro.android.tasker;

import android.content.Context;

import java.lang.reflect.Method;

public final class AppOpsReflector
{
	private static Method checkOpMethod = null;
	private static boolean initialized = false;

	public static int checkOp (Object appOps, String op, int uid, String packageName)
	{
		Integer value = (Integer)ReflectionUtils.invokeMethodWithThreeArgs (checkOpMethod, appOps, -1, op, uid, packageName);

		Logger.log ("Mirror", "appOps: checkOp: " + op + ": uid " + uid + " pkg " + packageName + " got " + value);

		// A failed or missing call yields null, which is mapped to 2.
		return value == null ? 2 : value;
	}

	public static boolean isAvailable (Context ctx)
	{
		if (!initialized)
		{
			if (StringUtils.getSdkVersion () >= 19)
			{
				Class appOpsClass = ReflectionUtils.loadClass ("android.app.AppOpsManager");
				Logger.log ("Mirror", "appOps: haveClass: " + (appOpsClass != null));
				if (appOpsClass != null)
				{
					checkOpMethod = ReflectionUtils.getMethodWithTypes (appOpsClass, "checkOp", new Class[]{String.class, int.class, String.class});
					Logger.log ("Mirror", "appOps: haveCheckOp: " + (checkOpMethod != null));
				}
			}

			initialized = true;
		}

		boolean have = checkOpMethod != null;
		// The service is queried on every call, unlike the method lookup, which is cached.
		have = have && getAppOpsService (ctx) != null;

		Logger.log ("Mirror", "appOps: have: " + have);

		return have;
	}

	public static Object getAppOpsService (Context ctx)
	{
		return ctx.getSystemService (Context.APP_OPS_SERVICE);
	}
}
