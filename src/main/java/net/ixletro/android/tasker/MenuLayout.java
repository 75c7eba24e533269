package net.ixletro.android.tasker;

/**
 * How a menu scene lays out its items.
 */
public enum MenuLayout
{
	Standard,
	IconGrid
}
