package net.ixletro.android.tasker;

import android.view.View;

/**
 * Offers the tasks for one of the notification's task slots.
 */
final class CustomNotTaskChooseListener implements View.OnClickListener
{
	private final Settings settings;
	private final int slot;

	CustomNotTaskChooseListener (Settings settings, int slot)
	{
		this.settings = settings;
		this.slot = slot;
	}

	@Override
	public void onClick (View v)
	{
		// slot must index customNotTaskEdits. The field is read at click time, so a replaced field
		// is the one used.
		Settings.showTaskChooser (settings, v, settings.customNotTaskEdits[slot]);
	}
}
