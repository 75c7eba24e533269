package net.ixletro.android.tasker;

import android.content.Context;
import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Times of day in minutes since midnight, and their text.
 */
public final class TimeUtils
{
	public static Calendar now ()
	{
		return Calendar.getInstance ();
	}

	/**
	 * Hours outside 0-23 count too, so that a range can be shifted by a day.
	 */
	public static int toMinutes (int hour, int minute)
	{
		// Hour 25, minute 30 gives 1530, one day after the 90 of 1:30.
		return hour * 60 + minute;
	}

	/**
	 * In the user's time format.
	 */
	public static String formatTime (Context context, int hour, int minute)
	{
		Calendar cal = now ();
		// Today's date is kept, with only the hour and minute replaced.
		cal.set (Calendar.HOUR_OF_DAY, hour);
		cal.set (Calendar.MINUTE, minute);
		return DateFormat.getTimeFormat (context).format (cal.getTime ());
	}

	/**
	 * The local time of day as H:MM on the 24 hour clock.
	 */
	public static String formatTime (long millis)
	{
		Calendar cal = now ();
		cal.setTimeInMillis (millis);
		// Locale.US keeps the digits ASCII; 9:05 in the morning shows as "9:05".
		return String.format (Locale.US, "%d:%02d", cal.get (Calendar.HOUR_OF_DAY), cal.get (Calendar.MINUTE));
	}

	public static String formatDateTime (long millis, boolean withSeconds)
	{
		// In the default time zone, with ASCII digits.
		return new SimpleDateFormat (withSeconds ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd HH:mm", Locale.US).format (new Date (millis));
	}
}
