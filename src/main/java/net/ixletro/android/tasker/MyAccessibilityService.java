/*
 * Keeps the connected instance in a static field, set on connection and cleared on destroy, so
 * perform can run a global action without binding to the service. isEnabled instead reads the
 * system's list of enabled services.
 */
package net.ixletro.android.tasker;

import android.accessibilityservice.AccessibilityService;
import android.content.ComponentName;
import android.content.Context;
import android.provider.Settings;
import android.view.accessibility.AccessibilityEvent;

/**
 * Performs the system's global actions for the key input of tasks while it is connected.
 */
public final class MyAccessibilityService extends AccessibilityService
{
	private static MyAccessibilityService connected = null;

	/**
	 * False while the service is not connected.
	 */
	static boolean perform (int globalAction)
	{
		// The field is read once, so the null check and the call use the same instance even if
		// onDestroy clears it in between.
		MyAccessibilityService service = connected;
		return service != null && service.performGlobalAction (globalAction);
	}

	@Override
	protected void onServiceConnected ()
	{
		connected = this;
	}

	@Override
	public void onDestroy ()
	{
		connected = null;
		super.onDestroy ();
	}

	public static boolean isEnabled (Context context)
	{
		String enabled = Settings.Secure.getString (context.getContentResolver (), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
		String me = new ComponentName (context, MyAccessibilityService.class).flattenToString ();
		// The secure setting is a colon-separated list of flattened names such as pkg/cls,
		// compared without case. A null list, when none is enabled, gives false.
		if (enabled != null)
			for (String service : enabled.split (":"))
				if (service.equalsIgnoreCase (me))
					return true;
		return false;
	}

	@Override
	public void onAccessibilityEvent (AccessibilityEvent event)
	{
	}

	@Override
	public void onInterrupt ()
	{
	}
}
