package net.ixletro.android.tasker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the phone state events (idle, off hook, ringing) while the app is not running; what it
 * receives is joined to the monitor, which is not part of this build yet.
 */
public final class ReceiverStaticPhoneState extends BroadcastReceiver
{
	@Override
	public void onReceive (Context context, Intent intent)
	{
		Logger.log ("ReceiverStaticPhoneState", String.valueOf (intent.getAction ()));
	}
}
