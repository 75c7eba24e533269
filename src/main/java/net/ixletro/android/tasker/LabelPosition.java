package net.ixletro.android.tasker;

/**
 * Where an item's label stands beside its icon.
 */
public enum LabelPosition
{
	Bottom
}
