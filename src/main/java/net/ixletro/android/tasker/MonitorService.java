package net.ixletro.android.tasker;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

/**
 * The monitor that checks the profiles: on each start and each alarm it works out the enabled
 * profiles whose contexts all match now, runs the enter task of one that turns active and the exit
 * task of one that turns inactive, and sets an alarm for its next check. While it runs it shows
 * the notification that Settings configures.
 */
public final class MonitorService extends Service
{
	/**
	 * The setting that action 139 clears: the app starts the monitor only while it is set.
	 */
	static final String PREF_ENABLED = "enabled";

	private static final String TAG = "MonitorService";
	private static final String CHANNEL = "monitor";
	private static final int NOTIFICATION_ID = 1;

	/**
	 * Ids of the profiles active now. Other threads read it through getActiveProfileIds, so every
	 * access holds its lock.
	 */
	private static final Set<Integer> active = new HashSet<Integer> ();
	/**
	 * Set from onCreate to onDestroy. It is read only on the main thread, through checkAgain.
	 */
	private static MonitorService running = null;

	/**
	 * The drawable name of the notification's icon when none is chosen.
	 */
	public static String getDefaultIconName (Context context)
	{
		// The first entry of notification_icons is the default icon.
		return context.getResources ().getStringArray (R.array.notification_icons)[0];
	}

	/**
	 * The profiles active now: none while the monitor does not run.
	 */
	public static int[] getActiveProfileIds ()
	{
		// Copied under the lock, so callers get a snapshot. The order is the set's order, not the
		// order of the profiles.
		synchronized (active)
		{
			int[] ids = new int[active.size ()];
			int i = 0;
			for (int id : active)
				ids[i++] = id;
			return ids;
		}
	}

	/**
	 * Has the running monitor read its settings and check the profiles again, on the main thread.
	 */
	public static void checkAgain ()
	{
		// Posted to the main thread, where the service's lifecycle calls run. If the monitor has
		// stopped by then, it does nothing.
		new Handler (Looper.getMainLooper ()).post (new Runnable ()
		{
			@Override
			public void run ()
			{
				if (running != null)
					running.onStartCommand (null, 0, 0);
			}
		});
	}

	@Override
	public IBinder onBind (Intent intent)
	{
		return null;
	}

	@Override
	public void onCreate ()
	{
		super.onCreate ();
		running = this;
	}

	@Override
	public int onStartCommand (Intent intent, int flags, int startId)
	{
		check ();
		showNotification ();
		// The system restarts a sticky service after killing it, and the null intent of that
		// restart is handled the same way.
		return START_STICKY;
	}

	@Override
	public void onDestroy ()
	{
		running = null;
		synchronized (active)
		{
			// With the set cleared, a later start runs the enter task again for each matching
			// profile, and no exit task runs for the profiles that were active.
			active.clear ();
		}
		((AlarmManager) getSystemService (ALARM_SERVICE)).cancel (alarmIntent ());
		stopForeground (STOP_FOREGROUND_REMOVE);
		((NotificationManager) getSystemService (NOTIFICATION_SERVICE)).cancel (NOTIFICATION_ID);
		super.onDestroy ();
	}

	private PendingIntent alarmIntent ()
	{
		// Always the same request code and intent, so cancel in onDestroy finds the alarm set in
		// check.
		return PendingIntent.getService (this, 0, new Intent (this, MonitorService.class), PendingIntent.FLAG_IMMUTABLE);
	}

	private void check ()
	{
		TaskerData data = TaskerData.getInstance (this);
		Calendar next = null;
		for (TaskerData.Profile profile : data.getProfiles ())
		{
			// A disabled profile never matches, but its contexts are still evaluated. An enabled
			// profile with no contexts always matches.
			boolean match = profile.enabled;
			for (TimeSpan span : profile.contexts)
			{
				span.matchesNow (this);
				// The result is read from span.matched after the call, not from a return value.
				if (!span.matched)
					match = false;
				Calendar at = TimeSpan.nextAlarmTime (this, TimeUtils.now (), span, 0, 0);
				// Only enabled profiles set the alarm: the earliest next time of any of their
				// contexts.
				if (profile.enabled && (next == null || at.before (next)))
					next = at;
			}

			boolean was;
			synchronized (active)
			{
				// add returns false when the id was already there, and remove returns true when it
				// was there. Either way, was tells whether the profile was active before.
				was = match ? !active.add (profile.id) : active.remove (profile.id);
			}
			// Tasks run outside the lock. Only a change of state runs a task.
			if (match && !was)
				runTask (data, profile.enterTask, profile.id);
			else if (!match && was)
				runTask (data, profile.exitTask, profile.id);
		}

		// When no enabled profile has a context, no alarm is set, and the next check waits for
		// another start.
		if (next != null)
			TimeSpan.setAlarm ((AlarmManager) getSystemService (ALARM_SERVICE), AlarmManager.RTC_WAKEUP, next.getTimeInMillis (),
				alarmIntent (), TimeSpan.canUseExactAlarms (this, false), TAG);
	}

	private void runTask (TaskerData data, String name, int profileId)
	{
		// A null name, or a name that getTask gives no task for, runs nothing.
		Task task = name == null ? null : data.getTask (name);
		if (task != null)
			ExecuteService.executeTask (this, task, 0, profileId, -1, null, new Bundle (), TAG, null);
	}

	/**
	 * The chosen icon, the pull-down choice (0 keeps it out of sight) and, with the notification
	 * actions setting, a button for each task slot; in the foreground with monitor_fore.
	 */
	private void showNotification ()
	{
		SharedPreferences prefs = StringUtils.getPrefs (this);
		NotificationManager nm = (NotificationManager) getSystemService (NOTIFICATION_SERVICE);
		// The same channel id is used on every start, so no second channel is made.
		nm.createNotificationChannel (new NotificationChannel (CHANNEL, getString (R.string.app_name), NotificationManager.IMPORTANCE_LOW));

		String icon = prefs.getString ("cust_notification", getDefaultIconName (this));
		Notification.Builder builder = new Notification.Builder (this, CHANNEL)
			.setSmallIcon (getResources ().getIdentifier (icon, "drawable", getPackageName ()))
			.setContentTitle (getString (R.string.app_name))
			.setOngoing (true)
			.setPriority (prefs.getInt ("sbl", 0) == 0 ? Notification.PRIORITY_MIN : Notification.PRIORITY_DEFAULT);

		if (Settings.isMonitorNotActions (this))
			for (int i = 0; i < 3; i++)
			{
				String task = Settings.getCustomNotTask (this, i);
				if (task != null && task.length () > 0)
				{
					Intent click = new Intent (this, ReceiverStaticNotification.class).putExtra (ReceiverStaticNotification.EXTRA_TASK, task);
					builder.addAction (new Notification.Action.Builder (null, task,
						PendingIntent.getBroadcast (this, i, click, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT)).build ());
				}
			}

		// mFn defaults to true. When it is off, the service leaves the foreground and posts an
		// ordinary notification with the same id.
		if (prefs.getBoolean ("mFn", true))
			startForeground (NOTIFICATION_ID, builder.build ());
		else
		{
			stopForeground (STOP_FOREGROUND_REMOVE);
			nm.notify (NOTIFICATION_ID, builder.build ());
		}
	}
}
