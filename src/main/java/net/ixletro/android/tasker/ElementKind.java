package net.ixletro.android.tasker;

/**
 * The kinds of scene element.
 */
public enum ElementKind
{
	/**
	 * The order fixes the ordinals; a new kind added at the end leaves the others' ordinals alone.
	 */
	PICKER,
	RECT,
	PROPERTIES,
	TEXT,
	BUTTON,
	TEXTEDIT,
	MENU,
	WEB
}
