package net.ixletro.android.tasker;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The app's tasks, projects and profiles, read from the app's data file (data.xml in its files),
 * which holds them as ElementData of types Task, Project, Profile and the contexts' own types. A
 * task keeps its actions as keys a0, a1... (the code) and a0.0, a0.1... (the arguments); a profile
 * its id, name, enabled (1, the default, or 0) and its enter and exit task names; a context the id
 * of its profile as pid; a scene (type Scene) its name, width w, height h and background bg, and
 * its elements follow in their own saved form with its name as scene. It is read again when the
 * file has changed.
 */
public final class TaskerData
{
	/**
	 * The project number that stands for all projects.
	 */
	public static final int ALL_PROJECTS = -2;

	static final String PROJECT_TYPE = "Project";
	static final String PROFILE_TYPE = "Profile";
	static final String SCENE_TYPE = "Scene";

	/**
	 * The cached copy, replaced whenever the path or the file's modification time differs.
	 */
	private static TaskerData instance = null;

	private final File file;
	private final long stamp;
	private final List<TaskEntry> tasks = new ArrayList<TaskEntry> ();
	private final java.util.Map<Integer, String> profiles = new java.util.HashMap<Integer, String> ();
	private final java.util.Map<String, ElementData> taskData = new java.util.HashMap<String, ElementData> ();
	private final List<Profile> profileList = new ArrayList<Profile> ();
	private final java.util.Map<String, ElementData> sceneData = new java.util.HashMap<String, ElementData> ();
	private final List<ElementData> sceneElements = new ArrayList<ElementData> ();
	private int projectCount = 0;

	/**
	 * A profile as the monitor checks it: it matches when it is enabled and all its contexts match.
	 */
	public static final class Profile
	{
		public final int id;
		public final String enterTask, exitTask;
		public final boolean enabled;
		public final List<TimeSpan> contexts = new ArrayList<TimeSpan> ();

		Profile (ElementData data)
		{
			id = data.getInt ("id");
			// A profile without the key reads as 1, so enabled.
			enabled = data.getInt ("enabled", 1) != 0;
			enterTask = data.getString ("enter");
			exitTask = data.getString ("exit");
		}
	}

	private TaskerData (File file)
	{
		this.file = file;
		// The time is taken before the read, so a write during the read leaves a newer time and a
		// fresh read next time.
		stamp = file.lastModified ();
		try
		{
			List<ElementData> items = ElementData.readFile (file);
			for (ElementData item : items)
			{
				if (TaskEntry.TYPE.equals (item.getName ()))
				{
					tasks.add (new TaskEntry (item));
					// A later task of the same name replaces the earlier one here, while tasks
					// keeps both.
					taskData.put (item.getString ("name"), item);
				}
				else if (PROJECT_TYPE.equals (item.getName ()))
					projectCount++;
				else if (PROFILE_TYPE.equals (item.getName ()))
				{
					profiles.put (item.getInt ("id"), item.getString ("name"));
					profileList.add (new Profile (item));
				}
				else if (SCENE_TYPE.equals (item.getName ()))
					sceneData.put (item.getString ("name"), item);
				else if (item.hasKey ("scene"))
					sceneElements.add (item);
			}
			// This is a second pass so that a context found before its profile is still attached.
			// Contexts of unknown profiles are dropped.
			for (ElementData item : items)
				if (TimeSpan.getTypeName ().equals (item.getName ()))
					for (Profile p : profileList)
						if (p.id == item.getInt ("pid"))
							p.contexts.add (new TimeSpan (item));
		}
		catch (IOException e)
		{
			// A failed read keeps what was read so far. Since the stamp is already set, it is not
			// read again until the file changes.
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

		// Alpha ignores case; any other order keeps the order of the file.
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

	public List<Profile> getProfiles ()
	{
		return profileList;
	}

	/**
	 * A new runnable copy of the task of that name with its actions, or null for a task the data
	 * has not.
	 */
	public Task getTask (String name)
	{
		ElementData data = taskData.get (name);
		if (data == null)
			return null;

		Task task = newTask ();
		task.setName (name);
		// Actions are read a0, a1... up to the first missing index, so a gap ends the list.
		// Arguments not saved keep the action's own defaults.
		for (int i = 0; data.hasKey ("a" + i); i++)
		{
			Action action = new Action (data.getInt ("a" + i));
			for (int a = 0; a < action.getNumArgs (); a++)
				if (data.hasKey ("a" + i + "." + a))
					action.setArg (a, data.getString ("a" + i + "." + a));
			task.addAction (action);
		}
		return task;
	}

	/**
	 * A new copy of the scene of that name with its elements, or null for a scene the data has
	 * not.
	 */
	public Scene getScene (String name)
	{
		ElementData data = sceneData.get (name);
		if (data == null)
			return null;

		Scene scene = new Scene (name, data.getInt ("w"), data.getInt ("h"));
		scene.setBackground (data.getString ("bg"));
		// Elements are added in file order; an unknown type is logged and skipped.
		for (ElementData e : sceneElements)
			if (name.equals (e.getString ("scene")))
				switch (e.getName ())
				{
					case "RectElement": scene.addElement (new RectElement (e)); break;
					case "PickerElement": scene.addElement (new PickerElement (e)); break;
					case "PropertiesElement": scene.addElement (new PropertiesElement (e)); break;
					case "TextElement": scene.addElement (new TextElement (e)); break;
					case "ButtonElement": scene.addElement (new ButtonElement (e)); break;
					case "TextEditElement": scene.addElement (new TextEditElement (e)); break;
					default: Logger.warn ("TaskerData", name + ": no element of type " + e.getName ());
				}
		return scene;
	}

	/**
	 * Sets the profile's enabled flag in the data file; false for a profile the data has not.
	 */
	public static synchronized boolean setProfileEnabled (Context context, String name, boolean enabled) throws IOException
	{
		File file = getDataFile (context);
		List<ElementData> items = ElementData.readFile (file);
		for (ElementData item : items)
			if (PROFILE_TYPE.equals (item.getName ()) && item.getString ("name").equals (name))
			{
				// The whole file is written again, with only this profile's flag changed.
				item.putInt ("enabled", enabled ? 1 : 0);
				ElementData.writeFile (file, items);
				// Dropping the cache forces a fresh read even if the modification time came out
				// unchanged.
				instance = null;
				return true;
			}
		return false;
	}
}
