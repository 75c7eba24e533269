package net.ixletro.android.tasker;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * A changed check time changes the monitor.
 */
final class TimeTextWatcher implements TextWatcher
{
	/**
	 * The flag it sets is the settings screen's own.
	 */
	TimeTextWatcher (Settings settings)
	{
	}

	@Override
	public void beforeTextChanged (CharSequence s, int start, int count, int after)
	{
	}

	@Override
	public void onTextChanged (CharSequence s, int start, int before, int count)
	{
	}

	@Override
	public void afterTextChanged (Editable s)
	{
		// Runs on every change of the text, each keystroke included.
		Settings.markMonitorChanged (0);
	}
}
