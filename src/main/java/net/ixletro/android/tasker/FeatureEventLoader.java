package net.ixletro.android.tasker;

import android.content.Context;

import java.util.List;

/**
 * Builds the feature entries of a catalogue from its specs and their names.
 */
public final class FeatureEventLoader
{
	/**
	 * Adds an entry for each spec to the set and to the list.
	 */
	public static void addFeatures (Context context, FeatureSet set, FeatureType type, String[] names, String helpPrefix,
			Spec[] specs, boolean help, List entries)
	{
		for (int i = 0; i < specs.length; i++)
		{
			FeatureSet.Entry e = new FeatureSet.Entry ();
			// Each entry goes to both, in spec order, so the set and the list hold the same
			// entries.
			set.add (e);
			entries.add (e);
		}
	}
}
