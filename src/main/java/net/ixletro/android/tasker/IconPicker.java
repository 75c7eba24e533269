package net.ixletro.android.tasker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * Offers the notification icons, drawables named in R.array.notification_icons, and tells the
 * callback which was chosen.
 */
public final class IconPicker
{
	private final IconChosenCallback callback;

	private IconPicker (IconChosenCallback callback)
	{
		this.callback = callback;
	}

	public static IconPicker create (IconChosenCallback callback)
	{
		return new IconPicker (callback);
	}

	public void showIn (final Activity activity)
	{
		final String[] names = activity.getResources ().getStringArray (R.array.notification_icons);

		ArrayAdapter<String> adapter = new ArrayAdapter<String> (activity, android.R.layout.select_dialog_item, names)
		{
			@Override
			public View getView (int position, View convertView, ViewGroup parent)
			{
				TextView tv = (TextView) super.getView (position, convertView, parent);
				tv.setCompoundDrawablesWithIntrinsicBounds (drawableId (activity, names[position]), 0, 0, 0);
				return tv;
			}
		};

		new AlertDialog.Builder (activity)
			.setAdapter (adapter, new DialogInterface.OnClickListener ()
			{
				@Override
				public void onClick (DialogInterface dialog, int which)
				{
					callback.iconChosen (names[which]);
				}
			})
			.show ();
	}

	static int drawableId (Context context, String name)
	{
		return context.getResources ().getIdentifier (name, "drawable", context.getPackageName ());
	}
}
