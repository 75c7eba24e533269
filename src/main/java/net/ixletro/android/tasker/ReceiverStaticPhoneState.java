package net.ixletro.android.tasker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

/**
 * Receives the phone state events (idle, off hook, ringing) while the app is not running: a call
 * that rings from a number that callBlock keeps is ended.
 */
public final class ReceiverStaticPhoneState extends BroadcastReceiver
{
	@Override
	@SuppressWarnings ("deprecation")
	public void onReceive (Context context, Intent intent)
	{
		Logger.log ("ReceiverStaticPhoneState", String.valueOf (intent.getAction ()));
		// The number extra may be absent, so it is checked for null before the block lookup.
		String number = intent.getStringExtra (TelephonyManager.EXTRA_INCOMING_NUMBER);
		// Only the ringing state acts. Idle and off hook pass through, so a call that is already
		// answered is not ended here.
		if (TelephonyManager.EXTRA_STATE_RINGING.equals (intent.getStringExtra (TelephonyManager.EXTRA_STATE))
			&& number != null && PhoneActions.isBlocked (context, number))
			PhoneActions.endCall (context);
	}
}
