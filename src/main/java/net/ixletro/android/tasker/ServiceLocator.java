package net.ixletro.android.tasker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * System services and messages to the user.
 */
public final class ServiceLocator
{
	/**
	 * Returns null, logged with the caller's tag and label, when the service cannot be had.
	 */
	public static Object getService (Context context, String serviceName, String logTag, String callerLabel)
	{
		Object service = null;

		try
		{
			// An exception is logged as a warning and ends as null, like a missing service.
			service = context.getSystemService (serviceName);
		}
		catch (Exception e)
		{
			Logger.warn (logTag, callerLabel + ": " + serviceName + ": " + e.toString ());
		}

		// Logged also after an exception, so a failure leaves two lines.
		if (service == null)
			Logger.log (logTag, callerLabel + ": no service " + serviceName);

		return service;
	}

	/**
	 * A dialog on the activity with the title, the message and an OK button that calls onOk, if
	 * given.
	 */
	public static void showMessage (Activity activity, int titleStrId, String msg, DialogInterface.OnClickListener onOk)
	{
		// A null onOk leaves OK just dismissing the dialog.
		new AlertDialog.Builder (activity)
			.setTitle (ResourceArrays.getString (activity, titleStrId))
			.setMessage (msg)
			.setPositiveButton (android.R.string.ok, onOk)
			.show ();
	}

	/**
	 * The help of a settings row: its label as the title, and its text.
	 */
	public static void showHelp (Activity activity, int titleStrId, int textStrId)
	{
		showMessage (activity, titleStrId, ResourceArrays.getString (activity, textStrId), null);
	}
}
