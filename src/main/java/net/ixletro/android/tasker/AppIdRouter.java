package net.ixletro.android.tasker;

/**
 * What a page shown by HTMLView is for.
 */
public enum AppIdRouter
{
	/**
	 * Inform is the only value.
	 */
	Inform
}
