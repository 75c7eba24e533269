package net.ixletro.android.tasker;

/**
 * An event as a profile holds it: its code and the values of its arguments.
 */
public final class EventInstance
{
	/**
	 * An argument's value, kept as text.
	 */
	public static final class Arg
	{
		private final String value;

		Arg (String value)
		{
			this.value = value;
		}

		/**
		 * 0 where the value is no number.
		 */
		public int getIntValue ()
		{
			Integer i = StringUtils.toInteger (value);
			return i == null ? 0 : i;
		}
	}

	private final int code;
	private final Arg[] args;

	/**
	 * One argument per value, in the order given.
	 */
	public EventInstance (int code, String... values)
	{
		this.code = code;
		args = new Arg[values.length];
		for (int i = 0; i < values.length; i++)
			args[i] = new Arg (values[i]);
	}

	public int getCode ()
	{
		return code;
	}

	public Arg getArg (int index)
	{
		// Throws for an index beyond the values given to the constructor.
		return args[index];
	}
}
