package net.ixletro.android.tasker;

import android.telecom.TelecomManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelecomManager;

/**
 * Stand-in for the phone's calls behind the telecom service, which Robolectric's TelecomManager
 * lacks: it counts the calls ended and answered through it. Registered for the tests in
 * robolectric.properties.
 */
@Implements(TelecomManager.class)
public class ShadowCallTelecomManager extends ShadowTelecomManager
{
	/**
	 * Always returns true and makes no permission check or call, unlike Android.
	 */
	public static int ended = 0, answered = 0;

	@Implementation
	@Override
	public boolean endCall ()
	{
		ended++;
		return true;
	}

	@Implementation
	@Override
	protected void acceptRingingCall ()
	{
		answered++;
	}
}
