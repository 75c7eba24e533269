package net.ixletro.android.tasker;

import java.util.Comparator;

/**
 * Orders state codes by their names; the names must be loaded.
 */
public final class StateComparator implements Comparator<Integer>
{
	@Override
	public int compare (Integer a, Integer b)
	{
		// String.valueOf turns a missing name into "null", so such codes sort as that word instead
		// of throwing.
		return String.valueOf (StateRegistry.getStateName (a)).compareToIgnoreCase (String.valueOf (StateRegistry.getStateName (b)));
	}
}
