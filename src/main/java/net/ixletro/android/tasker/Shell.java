package net.ixletro.android.tasker;

import java.io.File;

/**
 * Commands of the device's shell.
 */
public final class Shell
{
	/**
	 * Whether an executable of that name is in one of the PATH folders.
	 */
	public static boolean hasCommand (String command)
	{
		// Without a PATH in the environment the answer is false.
		String path = System.getenv ("PATH");
		// Folders are tried in PATH order; the first executable match wins.
		if (path != null)
			for (String dir : path.split (":"))
				if (new File (dir, command).canExecute ())
					return true;
		return false;
	}
}
