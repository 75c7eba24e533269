package net.ixletro.android.tasker;

/**
 * The theme a new install starts with, by its position in the theme names.
 */
public final class DefaultTheme
{
	/**
	 * A position in the theme names, so it must stay below their count.
	 */
	public static final int INDEX = 0;
}
