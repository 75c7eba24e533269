package net.ixletro.android.tasker;

import android.widget.EditText;

/**
 * Puts the chosen task's name in its field and remembers it as the last chosen task.
 */
final class TaskChosenListener implements ItemPopup.OnItemChosenListener
{
	private final Settings settings;
	private final EditText target;

	TaskChosenListener (Settings settings, EditText target)
	{
		this.settings = settings;
		this.target = target;
	}

	@Override
	public void onItemChosen (int id, String label)
	{
		target.setText (label);
		// The id is remembered, not the label; commit writes it before returning.
		settings.prefs.edit ().putInt ("lTsk", id).commit ();
	}
}
