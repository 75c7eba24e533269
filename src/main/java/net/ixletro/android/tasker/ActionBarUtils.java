package net.ixletro.android.tasker;

import android.app.ActionBar;
import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;

/**
 * The app's action bar: home goes back, and a discard item.
 */
public final class ActionBarUtils
{
	public static ActionBar setup (Activity activity, boolean showTitle)
	{
		// getActionBar gives null under a theme without an action bar, so this needs one.
		ActionBar bar = activity.getActionBar ();
		bar.setDisplayHomeAsUpEnabled (true);
		bar.setDisplayShowTitleEnabled (showTitle);
		return bar;
	}

	/**
	 * Adds the discard item, with the given id, to the bar.
	 */
	public static void addMenuItems (Activity activity, int discardId, Menu menu)
	{
		// This uses group 0 and order 0 with the cancel label. It shows in the bar when there is
		// room, else in the overflow menu.
		menu.add (0, discardId, 0, activity.getString (R.string.button_label_cancel))
			.setShowAsAction (MenuItem.SHOW_AS_ACTION_IF_ROOM);
	}
}
