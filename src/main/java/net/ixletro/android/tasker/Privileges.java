package net.ixletro.android.tasker;

import android.content.Context;

/**
 * What the app may do beyond an ordinary app.
 */
public final class Privileges
{
	/**
	 * Root is there when the device has su.
	 */
	public static boolean hasRoot (Context context)
	{
		// This tests only that an su command can be found, not that it grants root.
		return Shell.hasCommand ("su");
	}

	public static boolean canModifyPhoneState (Context context)
	{
		return StringUtils.hasPermission (context, "android.permission.MODIFY_PHONE_STATE");
	}
}
