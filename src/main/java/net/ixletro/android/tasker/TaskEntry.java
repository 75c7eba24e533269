/*
 * Reads one task's fields from its saved element data at construction and keeps them fixed for the
 * lists.
 */
package net.ixletro.android.tasker;

/**
 * A task as the lists show it: id, name, icon and project.
 */
public final class TaskEntry
{
	static final String TYPE = "Task";

	private final int id;
	private final String label;
	private final IconHolder icon;
	private final int project;

	TaskEntry (ElementData data)
	{
		// Checks the type before any field is read.
		data.checkType (TYPE);
		id = data.getInt ("id");
		label = data.getString ("name");
		icon = new IconHolder (data.getString ("icon"));
		// Compared by TaskerData.getTasks unless it asks for ALL_PROJECTS.
		project = data.getInt ("pid");
	}

	public int getId ()
	{
		return id;
	}

	public String getLabel ()
	{
		return label;
	}

	public IconHolder getIcon ()
	{
		return icon;
	}

	int getProject ()
	{
		return project;
	}
}
