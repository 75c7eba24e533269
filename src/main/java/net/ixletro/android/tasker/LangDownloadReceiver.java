package net.ixletro.android.tasker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Told that the language download has ended: closes its dialog and shows whether the file is
 * still missing.
 */
final class LangDownloadReceiver extends BroadcastReceiver
{
	private final Settings settings;

	LangDownloadReceiver (Settings settings)
	{
		this.settings = settings;
	}

	@Override
	public void onReceive (Context context, Intent intent)
	{
		settings.releaseDialogs ();
		settings.updateLangDownloadVisibility ();
	}
}
