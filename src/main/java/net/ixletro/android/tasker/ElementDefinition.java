package net.ixletro.android.tasker;

/**
 * The params of an element kind, given as groups of four: type (0 int, 1 text, 3 boolean, 4 icon),
 * label id, spec and flags. An int spec "min:max:default" gives the default.
 */
public final class ElementDefinition
{
	/**
	 * Type 4, icon, has no constant and falls to the empty default.
	 */
	static final int TYPE_INT = 0;
	static final int TYPE_STRING = 1;
	static final int TYPE_BOOL = 3;

	private final int[] types;
	private final String[] specs;

	/**
	 * firstCount is not needed to size the params: they are counted from the groups.
	 */
	public ElementDefinition (int firstCount, Object... quads)
	{
		// Entries short of a full group of four are ignored, and label ids and flags are not kept.
		int count = quads.length / 4;
		types = new int[count];
		specs = new String[count];

		for (int i = 0; i < count; i++)
		{
			types[i] = (Integer) quads[i * 4];
			specs[i] = (String) quads[i * 4 + 2];
		}
	}

	public int getParamCount ()
	{
		return types.length;
	}

	public int getType (int index)
	{
		return types[index];
	}

	public String getDefault (int index)
	{
		switch (types[index])
		{
			case TYPE_INT:
				String[] parts = specs[index].split (":");
				// "6:60:16" gives 16. A spec without three parts, or with a non-integer default,
				// gives 0.
				return (parts.length == 3 && StringUtils.toInteger (parts[2]) != null) ? parts[2] : "0";
			case TYPE_BOOL:
				return "false";
			default:
				return "";
		}
	}
}
