package net.ixletro.android.tasker;

/**
 * What the device's notifications can do.
 */
public final class NotificationFeatures
{
	/**
	 * Actions on the notification need SDK 16.
	 */
	public static boolean isSupported ()
	{
		return StringUtils.getSdkVersion () >= 16;
	}
}
