package net.ixletro.android.tasker;

import android.app.StatusBarManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowStatusBarManager;

/**
 * Stand-in for the system UI's status bar panels, which Robolectric's StatusBarManager does not
 * hold: it keeps whether they were last expanded or collapsed. Registered for the tests in
 * robolectric.properties.
 */
@Implements(StatusBarManager.class)
public class ShadowPanelStatusBarManager extends ShadowStatusBarManager
{
	public static boolean expanded = false;

	@Implementation
	protected void expandNotificationsPanel ()
	{
		expanded = true;
	}

	@Implementation
	protected void collapsePanels ()
	{
		expanded = false;
	}
}
