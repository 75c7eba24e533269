package net.ixletro.android.tasker;

/**
 * What an entry of an element's action list runs: a task, by name.
 */
public final class ActionItem
{
	/**
	 * The task is held by name only; BaseActionElement saves it as e<i>.task.
	 */
	final String taskName;

	public ActionItem (String taskName)
	{
		this.taskName = taskName;
	}
}
