package net.ixletro.android.tasker;

/**
 * The watch app of event 427, by the index of the event's first argument.
 */
public final class OpenwatchPackages
{
	/**
	 * The index is the event's argument value, so new packages go at the end.
	 */
	public static final String[] PACKAGES = { "com.smartmadsoft.openwatch" };
}
