package net.ixletro.android.tasker;

/**
 * Reads a state's param: its kind, key, flag and the limits of its min:max[:default] spec.
 */
public final class ParamInfo
{
	public static int getType (StateSpec.Param p)
	{
		return p.kind;
	}

	/**
	 * A state's param kinds are the data types of the event arguments.
	 */
	public static String typeName (int kind)
	{
		return ArgDataTypes.getName (kind);
	}

	public static boolean hasFlag (StateSpec.Param p)
	{
		return p.flag != 0;
	}

	/**
	 * The key of a text spec such as ssid:1:?; empty for a number range.
	 */
	public static String getKey (StateSpec.Param p)
	{
		String first = p.spec.split (":")[0];
		// A first part that is an integer marks a range: 0:100 gives an empty key, and ssid:1:?
		// gives ssid.
		return StringUtils.toInteger (first) == null ? first : "";
	}

	/**
	 * 0 where the spec is no range.
	 */
	public static int getMaxValue (StateSpec.Param p)
	{
		Integer max = part (p, 1);
		// Both the min and the max must be integers: 0:100 gives 100, and ssid:1:? gives 0.
		return part (p, 0) != null && max != null ? max : 0;
	}

	/**
	 * The third part of a range, else its minimum; 0 where the spec is no range.
	 */
	public static int getDefaultValue (StateSpec.Param p)
	{
		Integer min = part (p, 0), def = part (p, 2);
		// 0:100:50 gives 50, 0:100 gives 0, and 5:10 gives 5.
		return min == null ? 0 : def != null ? def : min;
	}

	private static Integer part (StateSpec.Param p, int index)
	{
		String[] parts = p.spec.split (":");
		// A part that is missing, or that is not an integer, gives null.
		return index < parts.length ? StringUtils.toInteger (parts[index]) : null;
	}
}
