package net.ixletro.android.tasker;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.PatternMatcher;

/**
 * The broadcast that tells that a task has ended: its name in the data, as task:NAME, with whether
 * it succeeded.
 */
public final class TaskerIntent
{
	public static final String ACTION_TASK_COMPLETE = "net.ixletro.android.tasker.TASK_COMPLETE";
	public static final String EXTRA_SUCCESS = "success";
	private static final String SCHEME = "task";

	public static IntentFilter getCompletionFilter (String taskName)
	{
		IntentFilter filter = new IntentFilter (ACTION_TASK_COMPLETE);
		filter.addDataScheme (SCHEME);
		// A literal match, so a name with pattern characters matches only itself.
		filter.addDataSchemeSpecificPart (taskName, PatternMatcher.PATTERN_LITERAL);
		return filter;
	}

	/**
	 * Sent within the app only.
	 */
	public static Intent getCompletionIntent (Context context, String taskName, boolean success)
	{
		// The name goes in as the scheme-specific part that getCompletionFilter matches, so both
		// must use the same scheme and name.
		return new Intent (ACTION_TASK_COMPLETE, Uri.fromParts (SCHEME, taskName, null))
			.setPackage (context.getPackageName ())
			.putExtra (EXTRA_SUCCESS, success);
	}
}
