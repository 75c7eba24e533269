package net.ixletro.android.tasker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Receives clicks on the buttons of the monitor's notification: each runs the task it names.
 */
public final class ReceiverStaticNotification extends BroadcastReceiver
{
	static final String EXTRA_TASK = "task";

	@Override
	public void onReceive (Context context, Intent intent)
	{
		String name = intent.getStringExtra (EXTRA_TASK);
		Logger.log ("ReceiverStaticNotification", String.valueOf (name));
		// A missing extra, or a name the data holds no task for, is only logged above.
		Task task = name == null ? null : TaskerData.getInstance (context).getTask (name);
		if (task != null)
			ExecuteService.executeTask (context, task, 0, -1, -1, null, new Bundle (), "notification", null);
	}
}
