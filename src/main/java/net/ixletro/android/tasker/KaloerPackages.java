package net.ixletro.android.tasker;

/**
 * The clock app of event 428, by the index of the event's first argument.
 */
public final class KaloerPackages
{
	public static final String[] PACKAGES = { "org.kaloersoftware.kaloerclock" };
}
