package net.ixletro.android.tasker;

/**
 * Orders of the app's lists.
 */
public enum SortOrder
{
	Alpha
}
