package net.ixletro.android.tasker;

/**
 * A row of the event table: code, label, category, key, the intent it is received by and that
 * intent's data scheme, two flags of the row, and its arguments, each given as flag (the data
 * type), name id, type spec and privacy.
 */
public final class EventSpec extends Spec
{
	private final int labelRes;
	private final String name, intentAction;
	private final int[] argFlags, argNameRes, argPrivacy;
	private final String[] argTypes;

	public EventSpec (int code, int labelRes, int category, String name, String intentAction, String dataScheme,
			boolean flagA, boolean flagB, Object... quads)
	{
		super (code, category);
		this.labelRes = labelRes;
		this.name = name;
		this.intentAction = intentAction;

		// Arguments come four values to a group; values past the last whole group are ignored.
		// Example: 9 values make 2 arguments.
		int count = quads.length / 4;
		argFlags = new int[count];
		argNameRes = new int[count];
		argTypes = new String[count];
		argPrivacy = new int[count];
		for (int i = 0; i < count; i++)
		{
			// Each group must be Integer, Integer, String, Integer, or these casts throw.
			argFlags[i] = (Integer) quads[i * 4];
			argNameRes[i] = (Integer) quads[i * 4 + 1];
			argTypes[i] = (String) quads[i * 4 + 2];
			argPrivacy[i] = (Integer) quads[i * 4 + 3];
		}
	}

	public int getLabelRes ()
	{
		return labelRes;
	}

	public String getName ()
	{
		return name;
	}

	public String getDescription ()
	{
		return describe (name);
	}

	public String getIntentAction ()
	{
		return intentAction;
	}

	/**
	 * Every row of the table is offered to the user.
	 */
	public boolean isUserVisible ()
	{
		return true;
	}

	public int getArgCount ()
	{
		return argFlags.length;
	}

	public boolean hasArguments ()
	{
		return argFlags.length > 0;
	}

	public int getArgFlag (int arg)
	{
		return argFlags[arg];
	}

	public int getArgNameRes (int arg)
	{
		return argNameRes[arg];
	}

	public String getArgType (int arg)
	{
		return argTypes[arg];
	}

	public ArgPrivacy getArgPrivacy (int arg)
	{
		// The stored number is an ordinal of ArgPrivacy; one out of range throws.
		return ArgPrivacy.values ()[argPrivacy[arg]];
	}
}
