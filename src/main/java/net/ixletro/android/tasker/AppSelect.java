/*
 * Lists the activities that answer a launcher intent as AppEntry values (package, activity class
 * and label), sorted by label without regard to case when asked.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The apps that can be launched.
 */
public final class AppSelect
{
	/**
	 * Their launcher activities, sorted by label where asked.
	 */
	public static List<AppEntry> getAppEntries (Context context, PackageManager pm, boolean sorted)
	{
		List<AppEntry> entries = new ArrayList<AppEntry> ();
		// Only activities with the main action and the launcher category match, so an app with no
		// launcher entry is left out.
		Intent launcher = new Intent (Intent.ACTION_MAIN).addCategory (Intent.CATEGORY_LAUNCHER);
		for (ResolveInfo ri : pm.queryIntentActivities (launcher, 0))
			entries.add (new AppEntry (ri.activityInfo.packageName, ri.activityInfo.name, ri.loadLabel (pm).toString ()));
		if (sorted)
			Collections.sort (entries, new Comparator<AppEntry> ()
			{
				@Override
				public int compare (AppEntry a, AppEntry b)
				{
					return a.label.compareToIgnoreCase (b.label);
				}
			});
		return entries;
	}
}
