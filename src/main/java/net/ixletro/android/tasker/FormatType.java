package net.ixletro.android.tasker;

/**
 * How a number picker shows its values; Prefix pads with zeros to the width of the maximum.
 */
public enum FormatType
{
	Plain,
	Prefix
}
