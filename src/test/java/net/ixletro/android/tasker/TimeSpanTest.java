/*
 * Tests TimeSpan against a clock made to read 12:00 by choosing the default time zone before each
 * test and restoring it after. Spans are built from fixed hours, global variables in the variables
 * preference file or repeat settings. The tests check matchesNow, the next alarm time, alarm
 * scheduling through the shadow AlarmManager, descriptions, the saved form, copying, ordering and
 * which variables a span names.
 */
package net.ixletro.android.tasker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs at a local time of 12:00 (and a few seconds), set through the default time zone.
 */
@RunWith(RobolectricTestRunner.class)
public class TimeSpanTest
{
	private final Context ctx = RuntimeEnvironment.getApplication ();
	/**
	 * The zone in force before each test, put back afterwards because the default zone is shared
	 * by the whole JVM.
	 */
	private TimeZone savedZone;

	@Before
	public void atNoon () throws Exception
	{
		savedZone = TimeZone.getDefault ();
		// Near the end of a minute it sleeps 15 s, so the minute cannot roll over between choosing
		// the zone and the checks in the test.
		if (System.currentTimeMillis () / 1000 % 60 > 45)
			Thread.sleep (15000);
		// Minutes since UTC midnight, from 0 to 1439.
		long utcMinute = System.currentTimeMillis () / 60000 % 1440;
		// Gives the offset in minutes, from -720 to 719, that makes local time 12:00. For example,
		// 10:00 UTC is 600, (720 - 600 + 2160) % 1440 = 840, and 840 - 720 = 120, or GMT+02:00.
		// 00:00 UTC gives -720, or GMT-12:00, which is noon of the day before.
		int offset = (int) ((720 - utcMinute + 1440 + 720) % 1440) - 720;
		TimeZone.setDefault (TimeZone.getTimeZone (String.format ("GMT%s%02d:%02d", offset < 0 ? "-" : "+", Math.abs (offset) / 60, Math.abs (offset) % 60)));
		assertEquals (12, TimeUtils.now ().get (Calendar.HOUR_OF_DAY));
		assertEquals (0, TimeUtils.now ().get (Calendar.MINUTE));
	}

	@After
	public void restoreZone ()
	{
		TimeZone.setDefault (savedZone);
	}

	private static TimeSpan span (int fh, int fm, int th, int tm)
	{
		TimeSpan t = new TimeSpan ();
		t.setFromTime (fh, fm);
		t.setToTime (th, tm);
		return t;
	}

	/**
	 * matchesNow returns true only when the match state changes (a second call on a matching span
	 * returns false), so this helper reads the matched field for the current state.
	 */
	private static boolean matches (Context ctx, TimeSpan t)
	{
		t.matchesNow (ctx);
		return t.matched;
	}

	private void global (String name, String value)
	{
		// commit writes synchronously, so the span sees the new value on its next check.
		ctx.getSharedPreferences (PrefFiles.VARIABLES, Context.MODE_PRIVATE).edit ().putString (name, value).commit ();
	}

	@Test
	public void matchesNowForFixedOvernightVariableAndRepeatingSpans ()
	{
		TimeSpan inside = span (11, 0, 13, 0);
		assertTrue (inside.matchesNow (ctx));
		assertTrue (inside.matched);
		assertFalse (inside.matchesNow (ctx));

		assertFalse (matches (ctx, span (13, 0, 14, 0)));
		// An overnight span from 20:00 to 13:00 covers noon, while one from 13:00 to 11:00 does
		// not.
		assertTrue (matches (ctx, span (20, 0, 13, 0)));
		assertFalse (matches (ctx, span (13, 0, 11, 0)));

		TimeSpan fromVar = span (0, 0, 12, 30);
		fromVar.setFromVar ("%Start");
		// A from time written with a dot, a from time in epoch seconds, an empty value and an
		// impossible 25:00 are each tried; only the values at or before noon match.
		global ("%Start", "11.30");
		assertTrue (matches (ctx, fromVar));
		global ("%Start", "12:10");
		assertFalse (matches (ctx, fromVar));
		Calendar elevenToday = TimeUtils.now ();
		elevenToday.set (Calendar.HOUR_OF_DAY, 11);
		global ("%Start", String.valueOf (elevenToday.getTimeInMillis () / 1000));
		assertTrue (matches (ctx, fromVar));
		global ("%Start", "");
		assertFalse (matches (ctx, fromVar));
		global ("%Start", "25:00");
		assertFalse (matches (ctx, fromVar));

		TimeSpan hourly = span (9, 0, 20, 0);
		// Repeat mode 1 counts hours from the start: every 3 hours from 9:00 hits 12:00, while
		// every 2 hours gives 9, 11 and 13 and misses it.
		hourly.setRepeat (1, 3);
		assertTrue (matches (ctx, hourly));
		hourly.setRepeat (1, 2);
		assertFalse (matches (ctx, hourly));
		// an overnight span from 23:00 counts its hours from 23:00 of the day before
		TimeSpan overnight = span (23, 0, 13, 0);
		// 23:00 of the day before plus 13 hours is 12:00.
		overnight.setRepeat (1, 13);
		assertTrue (matches (ctx, overnight));

		TimeSpan minutes = span (11, 40, 12, 30);
		// Repeat mode 2 counts minutes: every 20 from 11:40 hits 12:00, while every 7 gives 11:54
		// and then 12:01.
		minutes.setRepeat (2, 20);
		assertTrue (matches (ctx, minutes));
		minutes.setRepeat (2, 7);
		assertFalse (matches (ctx, minutes));
	}

	private static String hm (Calendar c)
	{
		// Labels a time today when its day of the year equals today's, and next on any other day.
		return (c.get (Calendar.DAY_OF_YEAR) - TimeUtils.now ().get (Calendar.DAY_OF_YEAR) == 0 ? "today " : "next ")
			+ c.get (Calendar.HOUR_OF_DAY) + ":" + c.get (Calendar.MINUTE);
	}

	@Test
	public void nextAlarmTimeAndScheduling ()
	{
		Calendar now = TimeUtils.now ();
		assertEquals ("today 13:0", hm (TimeSpan.nextAlarmTime (ctx, now, span (13, 0, 14, 0), 0, 0)));
		// While inside a span, the next alarm falls one minute after its end, at 13:01. Once the
		// span is over, it moves to the next day's start.
		assertEquals ("today 13:1", hm (TimeSpan.nextAlarmTime (ctx, now, span (11, 0, 13, 0), 0, 0)));
		assertEquals ("next 9:0", hm (TimeSpan.nextAlarmTime (ctx, now, span (9, 0, 11, 0), 0, 0)));
		// With no span, the next alarm is the coming midnight.
		assertEquals ("next 0:0", hm (TimeSpan.nextAlarmTime (ctx, now, null, 0, 0)));
		TimeSpan every2 = span (9, 0, 20, 0);
		every2.setRepeat (1, 2);
		assertEquals ("today 13:0", hm (TimeSpan.nextAlarmTime (ctx, now, every2, 0, 0)));
		TimeSpan var = span (0, 0, 20, 0);
		var.setFromVar ("%Later");
		global ("%Later", "15:45");
		assertEquals ("today 15:45", hm (TimeSpan.nextAlarmTime (ctx, now, var, 0, 0)));

		AlarmManager am = (AlarmManager) ctx.getSystemService (Context.ALARM_SERVICE);
		// Different request codes keep the two PendingIntents apart, so the second does not
		// replace the first.
		PendingIntent clock = PendingIntent.getBroadcast (ctx, 1, new Intent ("clock"), PendingIntent.FLAG_IMMUTABLE);
		PendingIntent exact = PendingIntent.getBroadcast (ctx, 2, new Intent ("exact"), PendingIntent.FLAG_IMMUTABLE);
		long t = now.getTimeInMillis () + 3_600_000;
		// With true the alarm becomes an alarm clock, which getNextAlarmClock reports. With false
		// it is an exact alarm that may fire while the device is idle.
		TimeSpan.setAlarm (am, 0, t, clock, true, "test");
		TimeSpan.setAlarm (am, 0, t + 60_000, exact, false, "test");
		assertEquals (t, AlarmClockInfoReflector.getTriggerTime (AlarmManagerReflector.getNextAlarmClock (am)));
		assertEquals (2, shadowOf (am).getScheduledAlarms ().size ());
		assertTrue (shadowOf (am).getScheduledAlarms ().get (1).allowWhileIdle);

		// Cancelling removes the alarm clock but leaves one of the two scheduled entries in the
		// shadow.
		TimeSpan.cancelAllAlarms (am);
		assertNull (AlarmManagerReflector.getNextAlarmClock (am));
		assertEquals (1, shadowOf (am).getScheduledAlarms ().size ());

		// With no clock_alarm preference, exact alarms are refused. With WhenOff they are allowed
		// only when the second argument is false, and with Always they are allowed when it is
		// true.
		assertFalse (TimeSpan.canUseExactAlarms (ctx, false));
		StringUtils.getPrefs (ctx).edit ().putInt ("clock_alarm", ClockAlarmMode.WhenOff.ordinal ()).commit ();
		assertTrue (TimeSpan.canUseExactAlarms (ctx, false));
		assertFalse (TimeSpan.canUseExactAlarms (ctx, true));
		StringUtils.getPrefs (ctx).edit ().putInt ("clock_alarm", ClockAlarmMode.Always.ordinal ()).commit ();
		assertTrue (TimeSpan.canUseExactAlarms (ctx, true));
	}

	@Test
	public void descriptionSavedFormCopyOrderAndVariables ()
	{
		TimeSpan t = span (8, 0, 9, 30);
		assertEquals ("#345 " + TimeUtils.formatTime (ctx, 8, 0) + " #1358 " + TimeUtils.formatTime (ctx, 9, 30), t.getDescription (ctx));
		t.setRepeat (1, 2);
		assertEquals ("#345 " + TimeUtils.formatTime (ctx, 8, 0) + " #1775 2h #1358 " + TimeUtils.formatTime (ctx, 9, 30), t.getDescription (ctx));
		// A span whose from and to times are equal is described by a single time.
		assertEquals (TimeUtils.formatTime (ctx, 8, 0), span (8, 0, 8, 0).getDescription (ctx));

		ElementData data = t.buildParams (0);
		data.putString ("name", "Morning");
		TimeSpan loaded = new TimeSpan (data);
		assertEquals ("Morning", loaded.getName ());
		TimeSpan copy = loaded.copy ();
		assertEquals ("Morning", copy.getName ());
		assertEquals (8, copy.getFromHour ());
		assertEquals (30, copy.getToMinute ());
		assertEquals (1, copy.getRepeatMode ());
		assertEquals (2, copy.getRepeatValue ());
		// A span saved without repeat settings loads with a repeat value of 0.
		assertEquals (0, new TimeSpan (span (8, 0, 9, 0).buildParams (0)).getRepeatValue ());
		try
		{
			// Data whose element type is not a time span is rejected with
			// IllegalArgumentException.
			new TimeSpan (new ElementData ("Other", 1));
			fail ();
		}
		catch (IllegalArgumentException expected)
		{
		}

		// the order is reversed: a named span after an unnamed one, a later from time first
		TimeSpan early = span (7, 0, 8, 0), late = span (9, 0, 10, 0);
		assertEquals (1, loaded.compareTo (early));
		assertEquals (-1, early.compareTo (loaded));
		assertTrue (early.compareTo (late) > 0);
		assertTrue (late.compareTo (early) < 0);

		TimeSpan vars = span (0, 0, 0, 0);
		vars.setFromVar ("%Start");
		vars.setToVar ("%arr(%idx)");
		// Variables used as an index, such as %idx inside %arr(%idx), count as referenced.
		assertTrue (vars.referencesVariable ("%Start"));
		assertTrue (vars.referencesVariable ("%idx"));
		assertFalse (vars.referencesVariable ("%Other"));
		Set<String> names = new HashSet<> ();
		// Of the three flag pairs tried, only true and true add the index variable %idx to the
		// set.
		vars.collectVariables (names, false, true);
		assertEquals (Set.of ("%Start", "%arr"), names);
		vars.collectVariables (names, true, false);
		assertEquals (Set.of ("%Start", "%arr"), names);
		vars.collectVariables (names, true, true);
		assertEquals (Set.of ("%Start", "%arr", "%idx"), names);

		// a variable to-time of a copy is not the same time as a fixed 00:00
		TimeSpan close = span (0, 0, 0, 0);
		close.setToVar ("%Close");
		assertEquals ("#345 " + TimeUtils.formatTime (ctx, 0, 0) + " #1358 %Close", close.copy ().getDescription (ctx));
	}
}
