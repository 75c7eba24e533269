package net.ixletro.android.tasker;

import android.webkit.WebSettings;

/**
 * Web view settings that only some versions of the platform have.
 */
public final class ApiCompat
{
	/**
	 * Plugins in web views went with SDK 18.
	 */
	public static boolean isPluginStateApi ()
	{
		// The method is found by reflection, so this class loads where it is gone; null means it
		// is absent.
		return ReflectionUtils.getMethodWithTypes (WebSettings.class, "setPluginState", new Class[]{ WebSettings.PluginState.class }) != null;
	}

	public static void setPluginState (WebSettings settings, WebSettings.PluginState state)
	{
		// The call also goes through reflection, for the same reason.
		ReflectionUtils.invokeMethodWithArg (ReflectionUtils.getMethodWithTypes (WebSettings.class, "setPluginState",
			new Class[]{ WebSettings.PluginState.class }), settings, -1, state);
	}

	public static boolean isFileUrlAccessApi ()
	{
		// setAllowFileUrlAccess calls both setters directly, so this must be true first.
		return StringUtils.getSdkVersion () >= 16;
	}

	public static void setAllowFileUrlAccess (WebSettings settings, boolean allow)
	{
		settings.setAllowFileAccessFromFileURLs (allow);
		settings.setAllowUniversalAccessFromFileURLs (allow);
	}
}
