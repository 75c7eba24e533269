package net.ixletro.android.tasker;

/**
 * Who may see a profile context's values.
 */
public enum Visibility
{
	/**
	 * The only constant, so every context's values are private.
	 */
	Private
}
