/*
 * Holds a task's name, priority and action list for the runner, with actions kept in the order
 * addAction receives them.
 */
package net.ixletro.android.tasker;

import java.util.ArrayList;
import java.util.List;

/**
 * A task: a name, a priority and its actions, run in order.
 */
public final class Task
{
	private String name = null;
	private int priority = 0;
	private final List<Action> actions = new ArrayList<Action> ();

	public void setName (String name)
	{
		this.name = name;
	}

	public String getName ()
	{
		return name;
	}

	public void setPriority (int priority)
	{
		this.priority = priority;
	}

	public int getPriority ()
	{
		return priority;
	}

	public void addAction (Action action)
	{
		actions.add (action);
	}

	public List<Action> getActions ()
	{
		// The live list, not a copy, so a caller's changes change the task.
		return actions;
	}
}
