package net.ixletro.android.tasker;

import android.accessibilityservice.AccessibilityService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.accessibility.AccessibilityEvent;

/**
 * Passes clicks, new windows and notifications on, as the app's ACCESSY, NWINNY and NNORUM
 * broadcasts, with the event's package and class; performs the system's global actions for the
 * key input of tasks while it is connected.
 */
public final class MyAccessibilityService extends AccessibilityService
{
	private static final String PREFIX = "net.ixletro.android.tasker.";

	private static MyAccessibilityService connected = null;

	/**
	 * False while the service is not connected.
	 */
	static boolean perform (int globalAction)
	{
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
		if (enabled != null)
			for (String service : enabled.split (":"))
				if (service.equalsIgnoreCase (me))
					return true;
		return false;
	}

	@Override
	public void onAccessibilityEvent (AccessibilityEvent event)
	{
		String action;
		switch (event.getEventType ())
		{
			case AccessibilityEvent.TYPE_VIEW_CLICKED:
				action = "ACCESSY";
				break;
			case AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED:
				action = "NWINNY";
				break;
			case AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED:
				action = "NNORUM";
				break;
			default:
				return;
		}
		sendBroadcast (new Intent (PREFIX + action).setPackage (getPackageName ())
			.putExtra ("package", String.valueOf (event.getPackageName ()))
			.putExtra ("class", String.valueOf (event.getClassName ())));
	}

	@Override
	public void onInterrupt ()
	{
	}
}
