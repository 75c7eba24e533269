package net.ixletro.android.tasker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands the end of a task that a script's call sent, with its result, back to the waiting call.
 */
final class ResponseReceiver extends BroadcastReceiver
{
	private final ScriptInterface si;
	private final String signal;

	ResponseReceiver (ScriptInterface si, String signal)
	{
		this.si = si;
		this.signal = signal;
	}

	@Override
	public void onReceive (Context context, Intent intent)
	{
		Logger.log ("JSI", "response: " + signal);
		// The result and status are set before the lock opens, so the woken call reads both.
		si.result = intent.getStringExtra (ExecuteService.EXTRA_RESULT);
		// A missing success extra counts as failure.
		si.status = intent.getBooleanExtra (TaskerIntent.EXTRA_SUCCESS, false) ? ResponseStatus.Success : ResponseStatus.Failure;
		si.responseLock.open ();
	}
}
