package net.ixletro.android.tasker;

import android.content.Context;

import java.util.List;

/**
 * Builds the feature entries of a catalogue from its specs and their names.
 */
public final class FeatureEventLoader
{
	/**
	 * Adds an entry for each spec to the set and to the list; with help, its help page is the
	 * prefix and the code, as sh123.html.
	 */
	public static void addFeatures (Context context, FeatureSet set, FeatureType type, String[] names, String helpPrefix,
			Spec[] specs, boolean help, List entries)
	{
		for (int i = 0; i < specs.length; i++)
		{
			FeatureSet.Entry e = new FeatureSet.Entry (type, specs[i].code, names[i], help ? helpPrefix + specs[i].code + ".html" : null);
			set.add (e);
			entries.add (e);
		}
	}
}
