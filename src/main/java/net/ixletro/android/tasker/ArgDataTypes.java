package net.ixletro.android.tasker;

/**
 * The data types of event arguments. A type spec is a kind with optional parts, kind:lines[:?]
 * (t text, f file, p phone number, sms, var variable, m task, acc gesture, mime), or a number range
 * min:max[:default]; a trailing ? makes it optional.
 */
public final class ArgDataTypes
{
	/**
	 * By code; numbers and choices have code 0.
	 */
	private static final String[] KINDS = { "", "t", "f", "p", "sms", "var", "m", "acc", "mime" };

	public static final int FLAG_OPTIONAL = 1;
	public static final int FLAG_MULTILINE = 2;

	/**
	 * The name of an argument flag's data type.
	 */
	public static String getName (int flag)
	{
		// Flag 4 (image) has no name here and gives "unknown".
		switch (flag)
		{
			case 0:
				return "int";
			case 1:
				return "string";
			case 2:
				return "app";
			case 3:
				return "bool";
			case 5:
				return "bundle";
			default:
				return "unknown";
		}
	}

	public static boolean isOptional (String type)
	{
		// Only a trailing ":?" counts, e.g. "t:1:?" is optional and "t?" is not.
		return type.endsWith (":?");
	}

	public static int getCode (String type)
	{
		// An unknown kind gives -1, raised to 0, so it counts as a number. For example, "0:100:5"
		// gives 0 and "sms:3" gives 4.
		return Math.max (0, StringUtils.indexOf (type.split (":")[0], KINDS));
	}

	public static int getTypeFlags (String type)
	{
		String[] parts = type.split (":");
		// Lines are read only for text kinds, since a range's second part is its maximum. For
		// example, "t:3" is multiline and "0:3" is not.
		Integer lines = parts.length > 1 && getCode (type) != 0 ? StringUtils.toInteger (parts[1]) : null;
		return (isOptional (type) ? FLAG_OPTIONAL : 0) | (lines != null && lines > 1 ? FLAG_MULTILINE : 0);
	}

	/**
	 * 0 for numbers and choices, 1 for text of any kind.
	 */
	public static int getCategory (String type)
	{
		return getCode (type) == 0 ? 0 : 1;
	}
}
