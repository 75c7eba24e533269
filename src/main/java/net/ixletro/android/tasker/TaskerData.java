package net.ixletro.android.tasker;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The app's tasks and projects, read from the app's data file (data.xml in its files), which holds
 * them as ElementData of types Task and Project. It is read again when the file has changed.
 */
public final class TaskerData
{
	/**
	 * The project number that stands for all projects.
	 */
	public static final int ALL_PROJECTS = -2;

	static final String PROJECT_TYPE = "Project";
	static final String PROFILE_TYPE = "Profile";

	private static TaskerData instance = null;

	private final File file;
	private final long stamp;
	private final List<TaskEntry> tasks = new ArrayList<TaskEntry> ();
	private final java.util.Map<Integer, String> profiles = new java.util.HashMap<Integer, String> ();
	private int projectCount = 0;

	private TaskerData (File file)
	{
		this.file = file;
		stamp = file.lastModified ();
		try
		{
			for (ElementData item : ElementData.readFile (file))
			{
				if (TaskEntry.TYPE.equals (item.getName ()))
					tasks.add (new TaskEntry (item));
				else if (PROJECT_TYPE.equals (item.getName ()))
					projectCount++;
				else if (PROFILE_TYPE.equals (item.getName ()))
					profiles.put (item.getInt ("id"), item.getString ("name"));
			}
		}
		catch (IOException e)
		{
			Logger.warn ("TaskerData", e.toString ());
		}
	}

	public static File getDataFile (Context context)
	{
		return new File (context.getFilesDir (), "data.xml");
	}

	public static synchronized TaskerData getInstance (Context context)
	{
		File file = getDataFile (context);
		if (instance == null || !instance.file.equals (file) || instance.stamp != file.lastModified ())
			instance = new TaskerData (file);
		return instance;
	}

	/**
	 * The tasks of a project, or of all with ALL_PROJECTS, in the given order.
	 */
	public ArrayList getTasks (int project, SortOrder order)
	{
		ArrayList<TaskEntry> list = new ArrayList<TaskEntry> ();
		for (TaskEntry task : tasks)
			if (project == ALL_PROJECTS || task.getProject () == project)
				list.add (task);

		if (order == SortOrder.Alpha)
			Collections.sort (list, new Comparator<TaskEntry> ()
			{
				@Override
				public int compare (TaskEntry a, TaskEntry b)
				{
					return a.getLabel ().compareToIgnoreCase (b.getLabel ());
				}
			});

		return list;
	}

	public int getProjectCount ()
	{
		return projectCount;
	}

	/**
	 * A task made to be run, not kept in the data.
	 */
	public static Task newTask ()
	{
		return new Task ();
	}

	private TaskEntry findTask (String name)
	{
		for (TaskEntry t : tasks)
			if (t.getLabel ().equals (name))
				return t;
		return null;
	}

	public boolean hasTask (String name)
	{
		return findTask (name) != null;
	}

	/**
	 * Null for a task the data has not.
	 */
	public IconHolder getTaskIcon (String name)
	{
		TaskEntry t = findTask (name);
		return t == null ? null : t.getIcon ();
	}

	/**
	 * Null for a profile the data has not.
	 */
	public String getProfileName (int id)
	{
		return profiles.get (id);
	}
}
