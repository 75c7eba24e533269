package net.ixletro.android.tasker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * A question with OK and cancel, and a third button where a label is given, answered to a
 * callback.
 */
public final class ConfirmDialog
{
	/**
	 * Told the answer.
	 */
	public interface Callback
	{
		void onConfirm ();

		void onCancel ();
	}

	private final AlertDialog.Builder builder;

	private ConfirmDialog (AlertDialog.Builder builder)
	{
		this.builder = builder;
	}

	/**
	 * neutralId -1 gives no third button, which cancels; tipId names the question's tip, which this
	 * dialog does not show.
	 */
	public static ConfirmDialog create (Activity activity, final Callback callback, int titleId, String message,
			int okId, int cancelId, int neutralId, int tipId)
	{
		// Cancel and the third button share this listener, so both report onCancel.
		DialogInterface.OnClickListener cancel = new DialogInterface.OnClickListener ()
		{
			@Override
			public void onClick (DialogInterface d, int which)
			{
				callback.onCancel ();
			}
		};
		// Not cancelable, so back or a touch outside cannot close it; every way out is a button
		// and reaches the callback.
		AlertDialog.Builder b = new AlertDialog.Builder (activity)
			.setTitle (ResourceArrays.getString (activity, titleId))
			.setMessage (message)
			.setCancelable (false)
			.setPositiveButton (ResourceArrays.getString (activity, okId), new DialogInterface.OnClickListener ()
			{
				@Override
				public void onClick (DialogInterface d, int which)
				{
					callback.onConfirm ();
				}
			})
			.setNegativeButton (ResourceArrays.getString (activity, cancelId), cancel);
		if (neutralId != -1)
			b.setNeutralButton (ResourceArrays.getString (activity, neutralId), cancel);
		return new ConfirmDialog (b);
	}

	public void showIn (Activity activity)
	{
		// Each call builds and shows a new dialog from the same builder.
		builder.show ();
	}
}
