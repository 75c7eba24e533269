package net.ixletro.android.tasker;

import android.app.Application;
import android.content.Context;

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
	}
}
