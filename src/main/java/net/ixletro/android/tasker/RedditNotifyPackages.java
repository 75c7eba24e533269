package net.ixletro.android.tasker;

/**
 * The notifier app of event 447, by the index of the event's first argument.
 */
public final class RedditNotifyPackages
{
	/**
	 * There is a single entry, so only index 0 of the first argument gives a package.
	 */
	public static final String[] PACKAGES = { "com.gray101.redditnotify" };
}
