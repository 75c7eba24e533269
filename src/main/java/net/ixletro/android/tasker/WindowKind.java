package net.ixletro.android.tasker;

/**
 * How a scene is shown, in the order of its labels.
 */
public enum WindowKind
{
	/**
	 * Ordinals index the labels, so the two orders must match.
	 */
	Activity,
	Dialog,
	Overlay
}
