package net.ixletro.android.tasker;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;

/**
 * The app's home screen widgets.
 */
public final class TaskerAppWidgetConfigure
{
	/**
	 * Asks each of the app's widget providers to update its widgets.
	 */
	public static void updateWidgets (Context context)
	{
		AppWidgetManager mgr = AppWidgetManager.getInstance (context);
		// Where there is no widget service, nothing is sent.
		if (mgr == null)
			return;

		// Only this package's providers are asked, each given its own widget ids in the update's
		// extra.
		for (AppWidgetProviderInfo info : mgr.getInstalledProviders ())
			if (info.provider.getPackageName ().equals (context.getPackageName ()))
				context.sendBroadcast (new Intent (AppWidgetManager.ACTION_APPWIDGET_UPDATE)
					.setComponent (info.provider)
					.putExtra (AppWidgetManager.EXTRA_APPWIDGET_IDS, mgr.getAppWidgetIds (info.provider)));
	}
}
