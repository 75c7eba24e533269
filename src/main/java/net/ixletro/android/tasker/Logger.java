package net.ixletro.android.tasker;

import android.util.Log;

/**
 * The app's log, written through android.util.Log.
 */
public final class Logger
{
	public static void log (String tag, String msg)
	{
		Log.d (tag, msg);
	}

	public static void log (String tag, String msg, Throwable t)
	{
		Log.d (tag, msg, t);
	}

	/**
	 * With logStackTrace, the stack of the caller is logged with the message.
	 */
	public static void log (String tag, boolean logStackTrace, String msg)
	{
		// A new Throwable only records the caller's stack for the log; nothing is thrown.
		if (logStackTrace)
			Log.d (tag, msg, new Throwable ());
		else
			Log.d (tag, msg);
	}

	public static void warn (String tag, String msg)
	{
		Log.w (tag, msg);
	}

	public static void warn (String tag, String msg, Throwable t)
	{
		Log.w (tag, msg, t);
	}

	public static void error (String tag, String msg)
	{
		Log.e (tag, msg);
	}
}
