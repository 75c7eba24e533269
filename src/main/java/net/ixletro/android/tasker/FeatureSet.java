package net.ixletro.android.tasker;

import java.util.ArrayList;
import java.util.List;

/**
 * The feature listing: an entry for each state, event and plugin, with its name and help page.
 */
public final class FeatureSet
{
	public static final class Entry
	{
		public final FeatureType type;
		public final int code;
		public final String name;
		public final String helpPage;

		Entry (FeatureType type, int code, String name, String helpPage)
		{
			this.type = type;
			this.code = code;
			this.name = name;
			this.helpPage = helpPage;
		}
	}

	private final List<Entry> entries = new ArrayList<Entry> ();

	void add (Entry entry)
	{
		entries.add (entry);
	}

	public List<Entry> getEntries (FeatureType type)
	{
		List<Entry> list = new ArrayList<Entry> ();
		for (Entry e : entries)
			if (e.type == type)
				list.add (e);
		return list;
	}
}
