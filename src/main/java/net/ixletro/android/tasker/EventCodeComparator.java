package net.ixletro.android.tasker;

import java.util.Comparator;

/**
 * Orders event codes by their labels; the names must be loaded.
 */
public final class EventCodeComparator implements Comparator<Integer>
{
	@Override
	public int compare (Integer a, Integer b)
	{
		// String.valueOf turns a null label into "null", so such codes still sort.
		return String.valueOf (EventSpecs.getEventLabel (a)).compareToIgnoreCase (String.valueOf (EventSpecs.getEventLabel (b)));
	}
}
