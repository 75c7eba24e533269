package net.ixletro.android.tasker;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

/**
 * The app: its start-up runs once, before any screen.
 */
public final class MyApplication extends Application
{
	private static Context context = null;

	static Context getContext ()
	{
		return context;
	}

	@Override
	public void onCreate ()
	{
		super.onCreate ();
		context = this;
		StringUtils.ensureInit ();
		if (StringUtils.getPrefs (this).getBoolean (MonitorService.PREF_ENABLED, true))
			startService (new Intent (this, MonitorService.class));
	}
}
