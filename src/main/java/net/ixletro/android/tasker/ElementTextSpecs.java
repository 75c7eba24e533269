package net.ixletro.android.tasker;

/**
 * Where new text goes in an element's text, by the names scripts give.
 */
public final class ElementTextSpecs
{
	/**
	 * Scripts name a position by one of these strings.
	 */
	public static final String[] positionNames = { "replace", "start", "end" };
}
