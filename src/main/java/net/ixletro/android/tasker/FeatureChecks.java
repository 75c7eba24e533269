package net.ixletro.android.tasker;

/**
 * Platform features the catalogues depend on.
 */
public final class FeatureChecks
{
	/**
	 * Quick settings tiles need SDK 24.
	 */
	public static boolean isAvailable ()
	{
		// Checked at run time, so older devices lack only this feature.
		return StringUtils.getSdkVersion () >= 24;
	}
}
