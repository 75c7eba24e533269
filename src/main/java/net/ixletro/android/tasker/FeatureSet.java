package net.ixletro.android.tasker;

import java.util.ArrayList;
import java.util.List;

/**
 * The feature listing: an entry for each state, event and plugin.
 */
public final class FeatureSet
{
	public static final class Entry
	{
	}

	/**
	 * Entries in the order added; duplicates are kept.
	 */
	private final List<Entry> entries = new ArrayList<Entry> ();

	void add (Entry entry)
	{
		entries.add (entry);
	}
}
