package net.ixletro.android.tasker;

/**
 * Takes the chosen notification icon into the settings.
 */
final class IconChosenCallback
{
	private final Settings settings;

	IconChosenCallback (Settings settings)
	{
		this.settings = settings;
	}

	void iconChosen (String name)
	{
		settings.customNotification = name;
		settings.notIconView.setImageResource (IconPicker.drawableId (settings, name));
		settings.checkTransparentIcon ();
		Settings.markMonitorChanged (0);
	}
}
