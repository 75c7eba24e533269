package net.ixletro.android.tasker;

import android.content.Context;

/**
 * The status bar, which the app can expand and collapse where the system's status bar service
 * offers that.
 */
public final class StatusBar
{
	public static boolean canControl (Context context)
	{
		Object service = ServiceLocator.getService (context, "statusbar", "StatusBar", "canControl");
		return service != null && ReflectionUtils.getMethodNoSdk (service.getClass (), "expandNotificationsPanel") != null;
	}
}
