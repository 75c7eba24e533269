package net.ixletro.android.tasker;

/**
 * The screen timeout app of event 424 and its action. The code names neither yet.
 */
public final class ScreebPackages
{
	public static final String ACTION = null;
	public static final String[] PACKAGES = {};
}
