package net.ixletro.android.tasker;

/**
 * Where an icon stands beside its button's text.
 */
public enum Alignment
{
	/**
	 * Left is the only value, so an icon always stands left of the text.
	 */
	Left
}
