package net.ixletro.android.tasker;

/**
 * A screen orientation that an element's geometry is kept for.
 */
public enum Orientation
{
	Land,
	Port
}
