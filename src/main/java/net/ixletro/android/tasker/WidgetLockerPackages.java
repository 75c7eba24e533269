package net.ixletro.android.tasker;

/**
 * The lock screen app of event 426, by the index of the event's first argument.
 */
public final class WidgetLockerPackages
{
	/**
	 * Installing this package makes action 458 available, as ActionSpecsTest checks.
	 */
	public static final String[] PACKAGES = { "com.teslacoilsw.widgetlocker" };
}
