package net.ixletro.android.tasker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives clicks on the app's notification while the app is not running; what it receives is
 * joined to the monitor, which is not part of this build yet.
 */
public final class ReceiverStaticNotification extends BroadcastReceiver
{
	@Override
	public void onReceive (Context context, Intent intent)
	{
		Logger.log ("ReceiverStaticNotification", String.valueOf (intent.getAction ()));
	}
}
