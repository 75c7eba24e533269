package net.ixletro.android.tasker;

import android.os.PowerManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPowerManager;

/**
 * Stand-in for the device's shutdown behind the power service, which Robolectric's PowerManager
 * does not hold: it counts the shutdowns asked for. Registered for the tests in
 * robolectric.properties.
 */
@Implements(PowerManager.class)
public class ShadowShutdownPowerManager extends ShadowPowerManager
{
	public static int shutdowns = 0;

	@Implementation
	protected void shutdown (boolean confirm, String reason, boolean wait)
	{
		// Only counts. Android shuts the device down.
		shutdowns++;
	}
}
