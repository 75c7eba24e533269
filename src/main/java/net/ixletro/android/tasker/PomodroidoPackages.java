package net.ixletro.android.tasker;

/**
 * The timer app of event 444, by the index of the event's first argument.
 */
public final class PomodroidoPackages
{
	/**
	 * There is a single entry, so only index 0 of the first argument gives a package.
	 */
	public static final String[] PACKAGES = { "net.artifix.pomodroido" };
}
