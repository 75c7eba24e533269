package net.ixletro.android.tasker;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * Plugins: other installed apps whose activities answer the edit action of a condition, event or
 * action. They are numbered by name from their type's base code (conditions and actions 1000,
 * events 10000).
 */
public final class PluginRegistry
{
	public static final String ACTION_EDIT_CONDITION = "net.ixletro.android.tasker.ACTION_EDIT_CONDITION";
	public static final String ACTION_EDIT_EVENT = "net.ixletro.android.tasker.ACTION_EDIT_EVENT";
	public static final String ACTION_EDIT_ACTION = "net.ixletro.android.tasker.ACTION_EDIT_ACTION";

	/**
	 * This map is filled only by refresh, so until the first refresh every type reads as having no
	 * plugins. refresh and list both hold the class lock.
	 */
	private static final Map<PluginType, List<String>> names = new EnumMap<PluginType, List<String>> (PluginType.class);

	/**
	 * The longest a plugin action may be waited for, in seconds.
	 */
	public static int getMaxTimeout ()
	{
		return 3600;
	}

	public static String getEditAction (PluginType type)
	{
		// Action, and any type added later, falls to the action edit intent.
		switch (type)
		{
			case Condition:
				return ACTION_EDIT_CONDITION;
			case Event:
				return ACTION_EDIT_EVENT;
			default:
				return ACTION_EDIT_ACTION;
		}
	}

	private static int getBaseCode (PluginType type)
	{
		return type == PluginType.Event ? 10000 : 1000;
	}

	/**
	 * Looks the plugins up in the package manager again.
	 */
	public static synchronized void refresh (Context context)
	{
		PackageManager pm = context.getPackageManager ();
		for (PluginType type : PluginType.values ())
		{
			// Labels that differ only in case count once, and the set keeps them sorted that way,
			// so a plugin's code is its place in this order. Codes can shift after a refresh when
			// apps come or go.
			TreeSet<String> found = new TreeSet<String> (String.CASE_INSENSITIVE_ORDER);
			for (ResolveInfo ri : pm.queryIntentActivities (new Intent (getEditAction (type)), 0))
				found.add (ri.loadLabel (pm).toString ());
			// A new list on each refresh, so a list that list() handed out earlier is not changed
			// by a later refresh.
			names.put (type, new ArrayList<String> (found));
		}
	}

	private static synchronized List<String> list (PluginType type)
	{
		List<String> l = names.get (type);
		return l == null ? Collections.<String>emptyList () : l;
	}

	public static int getCount (PluginType type)
	{
		return list (type).size ();
	}

	public static int getCodeAt (PluginType type, int index)
	{
		// There is no range check, so an index past the count still gives a code. For example,
		// index 3 of Event gives 10003.
		return getBaseCode (type) + index;
	}

	public static boolean hasName (PluginType type, String name)
	{
		return list (type).contains (name);
	}

	/**
	 * -1 for a name no plugin has.
	 */
	public static int getCode (PluginType type, String name)
	{
		int index = list (type).indexOf (name);
		// For example, the third action plugin (index 2) is code 1002.
		return index == -1 ? -1 : getBaseCode (type) + index;
	}

	/**
	 * Null for a code no plugin has.
	 */
	public static String getName (PluginType type, int code)
	{
		// For Event, code 10001 is index 1. A code below the base gives a negative index and so
		// null.
		int index = code - getBaseCode (type);
		List<String> l = list (type);
		return index >= 0 && index < l.size () ? l.get (index) : null;
	}

	/**
	 * Adds the plugins' names that contain the filter, in any case.
	 */
	public static void addMatchingNames (PluginType type, String filter, List matches)
	{
		for (String name : list (type))
			if (VariableResolver.matches (name, filter, true))
				matches.add (name);
	}

	/**
	 * Sorts the names of a list that plugins were added to, keeping one of each.
	 */
	public static void mergeNames (PluginType type, List merged)
	{
		// This uses natural order, so duplicates are dropped only when the case matches too, and
		// the result is sorted case-sensitively.
		TreeSet<String> sorted = new TreeSet<String> (merged);
		merged.clear ();
		merged.addAll (sorted);
	}

	public static void addFeatures (Context context, FeatureSet set, PluginType type, FeatureType featureType, List entries)
	{
		List<String> l = list (type);
		// One new entry per plugin, in list order, goes into both the set and entries.
		for (int i = 0; i < l.size (); i++)
		{
			FeatureSet.Entry e = new FeatureSet.Entry ();
			set.add (e);
			entries.add (e);
		}
	}
}
