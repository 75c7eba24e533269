package net.ixletro.android.tasker;

/**
 * A row of the action table: code, name, group, flags (1 and 2 a setting, 1 prompted at once, 4
 * experimental, 8 hidden), help page name, and its arguments, each given as type (an ArgType
 * table index: 0 int, 1 text, 2 app, 3 bool, 4 image, 5 plugin data), label id, spec, extra (1 a
 * private value) and a flag.
 */
public final class ActionSpec extends Spec
{
	public final int groupCode;
	private final int nameResId, flags;
	private final String helpName;
	private final int[] argTypes, argLabelIds, argExtra;
	private final String[] argSpecs;

	public ActionSpec (int code, int nameResId, int groupCode, int flags, String helpName, Object... groups)
	{
		super (code, groupCode);
		this.groupCode = groupCode;
		this.nameResId = nameResId;
		this.flags = flags;
		this.helpName = helpName;

		// Arguments come in groups of five values, and a trailing incomplete group is dropped. For
		// example, 11 values give 2 arguments.
		int count = groups.length / 5;
		argTypes = new int[count];
		argLabelIds = new int[count];
		argSpecs = new String[count];
		argExtra = new int[count];
		for (int i = 0; i < count; i++)
		{
			// The casts throw ClassCastException if a row's values are out of this order.
			argTypes[i] = (Integer) groups[i * 5];
			argLabelIds[i] = (Integer) groups[i * 5 + 1];
			argSpecs[i] = (String) groups[i * 5 + 2];
			argExtra[i] = (Integer) groups[i * 5 + 3];
		}
	}

	public int getNameResId ()
	{
		return nameResId;
	}

	public String getHelpName ()
	{
		return helpName;
	}

	public int getNumArgs ()
	{
		return argTypes.length;
	}

	public int getArgType (int arg)
	{
		return argTypes[arg];
	}

	public int getArgLabelResId (int arg)
	{
		return argLabelIds[arg];
	}

	public String getArgSpec (int arg)
	{
		return argSpecs[arg];
	}

	public boolean isArgExtra (int arg)
	{
		return argExtra[arg] != 0;
	}

	/**
	 * The default of an int spec min:max:default, else its minimum; of a bool, whether it is
	 * "true"; 0 otherwise.
	 */
	public int getArgDefault (int arg)
	{
		// A bool's spec holds only its default: "true", or anything else for false.
		if (argTypes[arg] == 3)
			return "true".equals (argSpecs[arg]) ? 1 : 0;
		return IntPair.getDefault (argSpecs[arg]);
	}

	public boolean isSetting ()
	{
		// Either bit 1 or bit 2 makes a setting. For example, flags 2 is a setting that is not
		// prompted at once.
		return (flags & 3) != 0;
	}

	public boolean isAutoPrompt ()
	{
		return (flags & 1) != 0;
	}

	public boolean isExperimental ()
	{
		return (flags & 4) != 0;
	}

	public boolean isVisible ()
	{
		// For example, flags 12 is experimental and hidden.
		return (flags & 8) == 0;
	}
}
