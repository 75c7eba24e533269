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
		// Only the expand method is checked; collapsePanels is looked up on its own in
		// setExpanded.
		return service != null && ReflectionUtils.getMethodNoSdk (service.getClass (), "expandNotificationsPanel") != null;
	}

	/**
	 * Expands or collapses the panels; false where the service does not offer it.
	 */
	public static boolean setExpanded (Context context, boolean expand)
	{
		Object service = ServiceLocator.getService (context, "statusbar", "StatusBar", "setExpanded");
		java.lang.reflect.Method method = service == null ? null
			: ReflectionUtils.getMethodNoSdk (service.getClass (), expand ? "expandNotificationsPanel" : "collapsePanels");
		ReflectionUtils.invokeMethod (method, service);
		// True when the method was found, whatever the call did.
		return method != null;
	}
}
