/*
 * Checks that AlarmManagerReflector reaches the AlarmManager under Robolectric. It sets an alarm
 * clock and reads its trigger time and show intent back through AlarmClockInfoReflector. It then
 * sets an exact alarm allowed while idle and reads it from the shadow's schedule. The two pending
 * intents differ in request code and action, so they stay distinct objects for assertSame.
 */
package net.ixletro.android.tasker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class AlarmManagerReflectorTest
{
	@Test
	public void alarmClockAndExactWhileIdleReachTheHost ()
	{
		Context ctx = RuntimeEnvironment.getApplication ();
		AlarmManager am = (AlarmManager) ctx.getSystemService (Context.ALARM_SERVICE);
		PendingIntent show = PendingIntent.getBroadcast (ctx, 1, new Intent ("show"), PendingIntent.FLAG_IMMUTABLE);
		PendingIntent op = PendingIntent.getBroadcast (ctx, 2, new Intent ("op"), PendingIntent.FLAG_IMMUTABLE);

		assertTrue (AlarmManagerReflector.canSetAlarmClock ());
		assertTrue (AlarmManagerReflector.canSetExactAndAllowWhileIdle ());
		// only one of the exact setters is looked up
		assertFalse (AlarmManagerReflector.canSetExact ());

		// This alarm clock also lands in the shadow's schedule, which is why two scheduled alarms
		// are counted at the end.
		AlarmManagerReflector.setAlarmClock (am, 5_000_000L, show);
		Object info = AlarmManagerReflector.getNextAlarmClock (am);
		assertEquals (5_000_000L, AlarmClockInfoReflector.getTriggerTime (info));
		assertSame (show, AlarmClockInfoReflector.getShowIntent (info));

		AlarmManagerReflector.setExactAndAllowWhileIdle (am, AlarmManager.RTC_WAKEUP, 3_000_000L, op);
		// The alarm the shadow reports first carries the exact trigger time, the operation intent
		// and the allow-while-idle flag.
		ShadowAlarmManager.ScheduledAlarm first = shadowOf (am).peekNextScheduledAlarm ();
		assertEquals (3_000_000L, first.triggerAtTime);
		assertSame (op, first.operation);
		assertTrue (first.allowWhileIdle);
		assertEquals (2, shadowOf (am).getScheduledAlarms ().size ());
	}
}
