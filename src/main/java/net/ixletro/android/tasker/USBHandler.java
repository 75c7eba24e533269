package net.ixletro.android.tasker;

import android.content.res.Resources;

/**
 * USB connections.
 */
public final class USBHandler
{
	/**
	 * The kinds of connection the USB state tells apart.
	 */
	public static String[] getConnectionNames (Resources res)
	{
		return res.getStringArray (R.array.usb_connections);
	}
}
