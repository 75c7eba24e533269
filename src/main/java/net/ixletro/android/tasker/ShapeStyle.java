package net.ixletro.android.tasker;

/**
 * How a shape is painted, in the order of Paint.Style and of the style names.
 */
public enum ShapeStyle
{
	/**
	 * Ordinals match Paint.Style's order; reordering breaks that match.
	 */
	Fill,
	Stroke,
	FillAndStroke
}
