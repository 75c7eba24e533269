package net.ixletro.android.tasker;

import android.content.Context;
import android.content.Intent;

/**
 * The app factory, an add-on that builds apps from projects: it is there when an installed app
 * answers its action.
 */
public final class AppFactory
{
	public static final String ACTION = "net.ixletro.android.tasker.ACTION_APP_FACTORY";

	public static boolean isAvailable (Context context)
	{
		// Any activity answering the action counts; with none installed, the result is false.
		return !context.getPackageManager ().queryIntentActivities (new Intent (ACTION), 0).isEmpty ();
	}
}
