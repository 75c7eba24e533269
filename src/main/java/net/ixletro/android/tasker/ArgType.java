package net.ixletro.android.tasker;

/**
 * The types of the values of the JavaScript functions, in the order of their type names and
 * return defaults.
 */
public enum ArgType
{
	/**
	 * The ordinals index the type names and return defaults, so this order must match those
	 * tables.
	 */
	None,
	String,
	Int,
	Bool,
	StringArray
}
