package net.ixletro.android.tasker;

/**
 * What an element's action list is opened for.
 */
public enum EditMode
{
	Build
}
