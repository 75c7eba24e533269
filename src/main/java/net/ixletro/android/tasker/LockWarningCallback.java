package net.ixletro.android.tasker;

/**
 * The answer to the lock code warning: OK marks it seen and saves again; cancel keeps the screen.
 */
final class LockWarningCallback implements ConfirmDialog.Callback
{
	private final Settings settings;

	LockWarningCallback (Settings settings)
	{
		this.settings = settings;
	}

	@Override
	public void onConfirm ()
	{
		// The flag is set before saving so that the saved settings include it.
		Settings.setLockWarningAcknowledged (settings, true);
		settings.saveSettings ();
	}

	@Override
	public void onCancel ()
	{
	}
}
