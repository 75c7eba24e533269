package net.ixletro.android.tasker;

/**
 * A variable given with an event, such as %new_val.
 */
public final class VariableValue
{
	final String name;
	final String value;

	public VariableValue (String name, String value)
	{
		this.name = name;
		this.value = value;
	}

	/**
	 * Stored as decimal text, so 42 and "42" give equal values.
	 */
	public VariableValue (String name, int value)
	{
		this (name, String.valueOf (value));
	}
}
