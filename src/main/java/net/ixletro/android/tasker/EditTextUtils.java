package net.ixletro.android.tasker;

import android.widget.EditText;

/**
 * Helpers for text fields.
 */
public final class EditTextUtils
{
	/**
	 * The field keeps its text but takes no typing and no focus.
	 */
	public static void makeReadOnly (EditText et)
	{
		// Without a key listener no typing reaches the field, and the caret is hidden too.
		et.setKeyListener (null);
		et.setFocusable (false);
		et.setCursorVisible (false);
	}
}
