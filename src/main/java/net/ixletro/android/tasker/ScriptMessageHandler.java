package net.ixletro.android.tasker;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Passes a script's errors and warnings on to its host as WHAT_ERROR and WHAT_WARNING, with the
 * script's id, line ("l") and message ("m").
 */
public final class ScriptMessageHandler extends Handler
{
	private final Handler doneHandler;
	private final int id;

	public ScriptMessageHandler (Handler doneHandler, int id)
	{
		// Tied to the main looper; the reports themselves go to doneHandler and run on its looper.
		super (Looper.getMainLooper ());
		this.doneHandler = doneHandler;
		this.id = id;
	}

	void report (int what, int line, String message)
	{
		Bundle data = new Bundle ();
		data.putInt (ScriptInterface.EXTRA_ID, id);
		data.putInt ("l", line);
		data.putString ("m", message);
		Message msg = doneHandler.obtainMessage (what);
		msg.setData (data);
		doneHandler.sendMessage (msg);
	}
}
