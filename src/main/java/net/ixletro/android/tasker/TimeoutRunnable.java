package net.ixletro.android.tasker;

import android.os.Handler;

/**
 * Tells the script's host, on the script's thread, that a call gave up waiting.
 */
final class TimeoutRunnable implements Runnable
{
	private final ScriptInterface si;

	TimeoutRunnable (ScriptInterface si)
	{
		this.si = si;
	}

	@Override
	public void run ()
	{
		Handler h = si._getHandler ();
		// Without a handler, the timeout is dropped.
		if (h != null)
			ScriptInterface.sendMessageWithID (h, ScriptInterface.WHAT_TIMEOUT, si.getID ());
	}
}
