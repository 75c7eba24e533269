package net.ixletro.android.tasker;

/**
 * Email apps that send PACKAGE.intent.action.EMAIL_RECEIVED. The code names none yet.
 */
public final class EmailPackages
{
	/**
	 * Empty, so a search through it finds no package.
	 */
	public static final String[] PACKAGES = {};
}
