package net.ixletro.android.tasker;

/**
 * Whether an argument's value is private to the user (a name, address or number), in the order of
 * the catalogue tables' privacy values 0 and 1.
 */
public enum ArgPrivacy
{
	/**
	 * The ordinals are the tables' values 0 and 1, so the order must not change.
	 */
	Public,
	Private
}
