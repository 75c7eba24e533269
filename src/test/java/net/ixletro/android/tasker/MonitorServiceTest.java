/*
 * Runs MonitorService with two time-span profiles and checks which profiles are active, that their
 * enter and exit tasks run, that enableProfile and disable change the monitor, and that its
 * foreground notification follows the Settings screen. The @Before method writes the data, expects
 * the app's start-up to have asked for the monitor, and builds the service from that intent.
 * @After restores the default time zone and destroys the service. The In task writes in.txt and
 * the Out task writes out.txt, so idleUntil on their existence shows which task ran.
 */
package net.ixletro.android.tasker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ImageView;

import java.io.File;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MonitorServiceTest
{
	private final Application app = RuntimeEnvironment.getApplication ();
	private final File in = new File (app.getFilesDir (), "in.txt"), out = new File (app.getFilesDir (), "out.txt");
	private final TimeZone zone = TimeZone.getDefault ();
	private ServiceController<MonitorService> monitor;

	/**
	 * Profile Now spans the time now, an hour either way; Later starts in two hours.
	 */
	@Before
	public void writeProfilesAndStart () throws Exception
	{
		// Minutes since midnight: at 14:30 minute is 870, so Now spans 810–930 and Later 990–1050.
		Calendar now = TimeUtils.now ();
		int minute = now.get (Calendar.HOUR_OF_DAY) * 60 + now.get (Calendar.MINUTE);
		ScriptRunner.writeData (profile (1, "Now"), span (1, minute - 60, minute + 60),
			profile (2, "Later"), span (2, minute + 120, minute + 180),
			ScriptRunner.task ("In", ScriptRunner.write (in, "in")), ScriptRunner.task ("Out", ScriptRunner.write (out, "out")));

		// the app's start-up starts the monitor
		Intent start = shadowOf (app).getNextStartedService ();
		assertEquals (MonitorService.class.getName (), start.getComponent ().getClassName ());
		// The service is created and handed the start intent with flags 0 and start id 1.
		monitor = Robolectric.buildService (MonitorService.class, start).create ().startCommand (0, 1);
	}

	@After
	public void stop ()
	{
		TimeZone.setDefault (zone);
		monitor.destroy ();
	}

	/**
	 * Builds a profile element whose enter task is In and exit task is Out.
	 */
	private static ElementData profile (int id, String name)
	{
		ElementData p = new ElementData (TaskerData.PROFILE_TYPE, 1);
		p.putInt ("id", id);
		p.putString ("name", name);
		p.putString ("enter", "In");
		p.putString ("exit", "Out");
		return p;
	}

	/**
	 * Adding 1440 keeps spans across midnight in range. From -30 gives 1410, which is 23:30. To
	 * 1500 gives 2940; 2940 / 60 = 49, and 49 % 24 = 1, while 2940 % 60 = 0, so the time is 01:00.
	 */
	private static ElementData span (int profileId, int from, int to)
	{
		TimeSpan t = new TimeSpan ();
		t.setFromTime ((from + 1440) / 60 % 24, (from + 1440) % 60);
		t.setToTime ((to + 1440) / 60 % 24, (to + 1440) % 60);
		ElementData data = t.buildParams (0);
		data.putInt ("pid", profileId);
		return data;
	}

	/**
	 * Pulls intents from the supplier until it gives null, returning true at the first one aimed
	 * at MonitorService. This uses up the recorded intents it reads.
	 */
	private static boolean hasMonitor (Supplier<Intent> services)
	{
		for (Intent i; (i = services.get ()) != null; )
			if (i.getComponent ().getClassName ().equals (MonitorService.class.getName ()))
				return true;
		return false;
	}

	@Test
	public void profileOfTheTimeNowIsActiveUntilItsSpanEnds () throws Exception
	{
		// Right after start-up only profile 1 is active, its enter task writes in.txt, and no exit
		// task has run.
		assertArrayEquals (new int[] { 1 }, MonitorService.getActiveProfileIds ());
		assertTrue (ScriptRunner.idleUntil (in::exists));
		assertFalse (out.exists ());

		// four hours on, the scheduled check finds no profile active
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf ((AlarmManager) app.getSystemService (AlarmManager.class)).getNextScheduledAlarm ();
		// Moving the offset four hours ahead puts local time at +240 minutes, past Now's end at
		// +60 and Later's end at +180. The scheduled alarm's intent is then delivered as start id
		// 2, and Out runs as Now ends.
		TimeZone.setDefault (new SimpleTimeZone (zone.getOffset (System.currentTimeMillis ()) + 4 * 3600000, "later"));
		monitor.withIntent (shadowOf (alarm.operation).getSavedIntent ()).startCommand (0, 2);
		assertArrayEquals (new int[0], MonitorService.getActiveProfileIds ());
		assertTrue (ScriptRunner.idleUntil (out::exists));
	}

	@Test
	public void enableProfileSetsTheFlagAndTheMonitorChecksAgain () throws Exception
	{
		Bundle locals = new Bundle ();
		// enableProfile with false returns true and turns Now off, so profileActive then gives
		// false. An unknown profile name gives false. The stored profile's enabled flag is
		// cleared, and its exit task runs.
		ScriptRunner.run ("enable", "setLocal('before', '' + profileActive('Now'));\n"
			+ "setLocal('ok', '' + enableProfile('Now', false));\n"
			+ "setLocal('after', '' + profileActive('Now'));\n"
			+ "setLocal('unknown', '' + enableProfile('None', true));", locals);
		assertEquals ("true", locals.getString ("%before"));
		assertEquals ("true", locals.getString ("%ok"));
		assertEquals ("false", locals.getString ("%after"));
		assertEquals ("false", locals.getString ("%unknown"));
		assertFalse (TaskerData.getInstance (app).getProfiles ().get (0).enabled);
		assertTrue (ScriptRunner.idleUntil (out::exists));
	}

	@Test
	public void disableStopsTheMonitorAndTheNextStartUpLeavesItOff () throws Exception
	{
		// disable() stops the monitor. After the started-service record is cleared, running the
		// app's onCreate again starts no monitor.
		ScriptRunner.run ("disable", "disable();", new Bundle ());
		assertTrue (hasMonitor (shadowOf (app)::getNextStoppedService));
		shadowOf (app).clearStartedServices ();
		app.onCreate ();
		assertFalse (hasMonitor (shadowOf (app)::getNextStartedService));
	}

	@Test
	public void notificationShowsTheIconAndTaskButtonsThatSettingsChose () throws Exception
	{
		// Slots one and three name In and Out with slot two empty, so the notification has two
		// buttons and Out is the second. Start id 2 makes the monitor post the notification again
		// with these settings.
		StringUtils.getPrefs (app).edit ().putString ("custntaskone", "In").putString ("custntaskthree", "Out").commit ();
		monitor.startCommand (0, 2);
		Notification n = shadowOf (monitor.get ()).getLastForegroundNotification ();
		assertEquals (R.drawable.icon_notify, n.getSmallIcon ().getResId ());
		assertEquals (2, n.actions.length);
		assertEquals ("Out", n.actions[1].title);

		// Settings chooses the other icon: the running monitor shows it
		Settings s = Robolectric.buildActivity (Settings.class).setup ().get ();
		((ImageView) s.findViewById (R.id.not_icon)).performClick ();
		// The second icon choice is picked. Leaving Settings with back and idling the main looper
		// lets the running monitor post the new icon.
		shadowOf (ShadowAlertDialog.getLatestAlertDialog ()).clickOnItem (1);
		s.onKeyDown (KeyEvent.KEYCODE_BACK, new KeyEvent (KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowLooper.idleMainLooper ();
		assertEquals (R.drawable.icon_transparent, shadowOf (monitor.get ()).getLastForegroundNotification ().getSmallIcon ().getResId ());

		// a task typed into slot two adds its button; unticking the actions box leaves none
		s = Robolectric.buildActivity (Settings.class).setup ().get ();
		((EditText) s.findViewById (R.id.custom_not_task_two_edit)).setText ("In");
		s.onKeyDown (KeyEvent.KEYCODE_BACK, new KeyEvent (KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowLooper.idleMainLooper ();
		// With slot two filled, the three slots give three buttons.
		assertEquals (3, shadowOf (monitor.get ()).getLastForegroundNotification ().actions.length);
		s = Robolectric.buildActivity (Settings.class).setup ().get ();
		s.findViewById (R.id.monitor_not_actions_checkbox).performClick ();
		s.onKeyDown (KeyEvent.KEYCODE_BACK, new KeyEvent (KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowLooper.idleMainLooper ();
		assertNull (shadowOf (monitor.get ()).getLastForegroundNotification ().actions);

		// a button runs its task
		out.delete ();
		new ReceiverStaticNotification ().onReceive (app, shadowOf (n.actions[1].actionIntent).getSavedIntent ());
		assertTrue (ScriptRunner.idleUntil (out::exists));
	}
}
