package net.ixletro.android.tasker;

/**
 * The window a scene is shown in.
 */
public enum WindowType
{
	/**
	 * The same three cases as WindowKind, with the activity named in full.
	 */
	ActivityFullWindow,
	Dialog,
	Overlay
}
