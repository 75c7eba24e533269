package net.ixletro.android.tasker;

import android.content.Context;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Orders a catalogue's groups by their labels, with two given groups last.
 */
public final class CategorySorter
{
	/**
	 * labelIds maps each group code to its label; lastButOne and last, where present, go to the
	 * end in that order.
	 */
	public static void sort (final Context context, int lastButOne, int last, List codes, final Map labelIds)
	{
		Collections.sort ((List<Integer>) codes, new Comparator<Integer> ()
		{
			@Override
			public int compare (Integer a, Integer b)
			{
				// A code without a label sorts as the empty string, ahead of all labelled ones.
				return label (a).compareToIgnoreCase (label (b));
			}

			private String label (Integer code)
			{
				Integer id = (Integer) labelIds.get (code);
				return id == null ? "" : ResourceArrays.getString (context, id);
			}
		});

		// lastButOne is moved to the end first and then last, which leaves them in that order. A
		// code not in the list is skipped.
		for (Integer code : new Integer[]{ lastButOne, last })
			if (codes.remove (code))
				codes.add (code);
	}
}
