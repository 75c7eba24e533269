package net.ixletro.android.tasker;

/**
 * Reads an argument spec: a number range min:max[:default], or a kind with a count and an
 * optional mark, name:count[:?] (as t:3:? for three lines of optional text, or uvar:1). A
 * trailing ? marks an optional argument.
 */
public final class IntPair
{
	private static String[] parts (String spec)
	{
		return spec == null ? new String[0] : spec.split (":");
	}

	private static Integer part (String spec, int index)
	{
		String[] p = parts (spec);
		return index < p.length ? StringUtils.toInteger (p[index]) : null;
	}

	private static boolean isRange (String spec)
	{
		return part (spec, 0) != null;
	}

	public static boolean isOptional (String spec)
	{
		return spec != null && spec.endsWith ("?");
	}

	/**
	 * The kind of a named spec; empty for a range.
	 */
	public static String getName (String spec)
	{
		String[] p = parts (spec);
		return p.length == 0 || isRange (spec) ? "" : p[0];
	}

	/**
	 * The minimum of a range; 0 otherwise.
	 */
	public static int getMin (String spec)
	{
		return isRange (spec) ? part (spec, 0) : 0;
	}

	/**
	 * The maximum of a range; 0 otherwise.
	 */
	public static int getMax (String spec)
	{
		Integer max = part (spec, 1);
		return isRange (spec) && max != null ? max : 0;
	}

	/**
	 * The default of a range, else its minimum; 0 otherwise.
	 */
	public static int getDefault (String spec)
	{
		Integer def = part (spec, 2);
		return def != null && isRange (spec) ? def : getMin (spec);
	}

	/**
	 * How many values the argument takes: those of a range, or any number for text.
	 */
	public static int getCount (String spec)
	{
		return isRange (spec) ? getMax (spec) - getMin (spec) + 1 : Integer.MAX_VALUE;
	}

	/**
	 * The number of a named spec (as 3 in t:3:? for three lines of text), 1 where none is given;
	 * 0 for a range.
	 */
	public static int getSubtype (String spec)
	{
		if (isRange (spec))
			return 0;
		Integer sub = part (spec, 1);
		return sub == null ? 1 : sub;
	}

	/**
	 * A hidden string id in the spec's third part, as in score:3:1234; -1 where there is none.
	 */
	public static int getResId (String spec)
	{
		Integer id = isRange (spec) ? null : part (spec, 2);
		return id == null ? -1 : id;
	}
}
