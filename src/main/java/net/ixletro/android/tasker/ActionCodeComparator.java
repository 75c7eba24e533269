package net.ixletro.android.tasker;

import java.util.Comparator;

/**
 * Orders action codes by their names; the names must be loaded.
 */
public final class ActionCodeComparator implements Comparator<Integer>
{
	@Override
	public int compare (Integer a, Integer b)
	{
		// String.valueOf turns a missing name into "null", so an unnamed code sorts without
		// throwing.
		return String.valueOf (ActionSpecs.getActionName (a)).compareToIgnoreCase (String.valueOf (ActionSpecs.getActionName (b)));
	}
}
