/*
 * Checks, by content authority, whether a calendar provider is installed; indexes run from 0 to
 * count() - 1, and the list holds only the platform calendar.
 */
package net.ixletro.android.tasker;

import android.content.pm.PackageManager;
import android.provider.CalendarContract;

/**
 * The calendar providers the calendar state can read.
 */
public final class CalendarProviders
{
	private static final String[] AUTHORITIES = { CalendarContract.AUTHORITY };

	public static int count ()
	{
		return AUTHORITIES.length;
	}

	public static boolean isInstalled (PackageManager pm, int index)
	{
		return pm.resolveContentProvider (AUTHORITIES[index], 0) != null;
	}
}
