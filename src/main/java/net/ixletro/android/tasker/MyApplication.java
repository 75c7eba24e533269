/*
 * On process start, stores the application context, runs StringUtils' start-up and tracks the
 * resumed activity through lifecycle callbacks. It then starts MonitorService unless the monitor's
 * enabled preference is false.
 */
package net.ixletro.android.tasker;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * The app: its start-up runs once, before any screen.
 */
public final class MyApplication extends Application
{
	private static Context context = null;
	private static Activity front = null;

	static Context getContext ()
	{
		return context;
	}

	/**
	 * The app's activity that is resumed, or null.
	 */
	static Activity getFrontActivity ()
	{
		return front;
	}

	@Override
	public void onCreate ()
	{
		super.onCreate ();
		context = this;
		StringUtils.ensureInit ();
		registerActivityLifecycleCallbacks (new ActivityLifecycleCallbacks ()
		{
			@Override
			public void onActivityResumed (Activity activity)
			{
				front = activity;
			}

			@Override
			public void onActivityPaused (Activity activity)
			{
				// Clears only if the paused activity is still the front, so a pause that arrives
				// after another activity has resumed leaves the newer one in place.
				if (front == activity)
					front = null;
			}

			@Override public void onActivityCreated (Activity activity, Bundle state) { }
			@Override public void onActivityStarted (Activity activity) { }
			@Override public void onActivityStopped (Activity activity) { }
			@Override public void onActivitySaveInstanceState (Activity activity, Bundle state) { }
			@Override public void onActivityDestroyed (Activity activity) { }
		});
		// A missing preference counts as enabled, so the monitor starts until the preference is
		// set to false.
		if (StringUtils.getPrefs (this).getBoolean (MonitorService.PREF_ENABLED, true))
			startService (new Intent (this, MonitorService.class));
	}
}
