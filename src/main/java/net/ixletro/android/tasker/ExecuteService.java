package net.ixletro.android.tasker;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Runs tasks: each on a thread of its own, its actions in order, with its local variables; then
 * its end is broadcast (TaskerIntent), with whether it succeeded and the result of its last
 * action. The service runs while any task does. This build runs JavaScript (129, 131), shell
 * commands (123) and reading and writing files (417, 410); any other action fails its task.
 */
public class ExecuteService extends Service
{
	public static final String EXTRA_RESULT = "result";

	private static final String TAG = "ExecuteService";
	private static final Set<String> running = new HashSet<String> ();
	private static int nextScriptId = ScriptInterface.TASK_JSI_ID_START;

	@Override
	public IBinder onBind (Intent intent)
	{
		return null;
	}

	public static Collection<String> getRunningTaskNames ()
	{
		synchronized (running)
		{
			return new ArrayList<String> (running);
		}
	}

	/**
	 * An argument's text with its variables resolved.
	 */
	public static String getStringArgValue (Context context, int argNo, Action action, Bundle vars)
	{
		return VariableResolver.resolve (context, action.getArg (argNo).getValue (), vars);
	}

	/**
	 * Starts the task with vars as its local variables, which it changes. The flags, profile,
	 * context and event of the start, and the parent's variables, are not read by this runner.
	 */
	public static void executeTask (final Context context, final Task task, int flags, int profileId, int contextId,
			Object event, final Bundle vars, final String caller, Bundle parentVars)
	{
		final Context app = context.getApplicationContext ();
		final String name = task.getName () == null ? "" : task.getName ();
		synchronized (running)
		{
			if (running.isEmpty ())
				app.startService (new Intent (app, ExecuteService.class));
			running.add (name);
		}

		new Thread ("task " + name)
		{
			@Override
			public void run ()
			{
				String[] result = new String[1];
				boolean ok = true;
				for (Action action : task.getActions ())
				{
					result[0] = null;
					ok = runAction (app, action, vars, caller, task.getPriority (), result);
					if (!ok)
					{
						Logger.warn (TAG, name + ": action " + action.getCode () + " failed");
						break;
					}
				}

				synchronized (running)
				{
					running.remove (name);
					if (running.isEmpty ())
						app.stopService (new Intent (app, ExecuteService.class));
				}
				app.sendBroadcast (TaskerIntent.getCompletionIntent (app, name, ok).putExtra (EXTRA_RESULT, result[0]));
			}
		}.start ();
	}

	private static boolean runAction (Context context, Action action, Bundle vars, String caller, int priority, String[] result)
	{
		try
		{
			switch (action.getCode ())
			{
				case 129:
				case 131:
					return runScript (context, action, vars, caller, priority);
				case 123:
					return runShell (context, action, vars, result);
				case 410:
					return writeFile (context, action, vars);
				case 417:
					return readFile (context, action, vars, result);
				default:
					Logger.warn (TAG, "action " + action.getCode () + " cannot run in this build");
					return false;
			}
		}
		catch (Exception e)
		{
			Logger.log (TAG, "action " + action.getCode (), e);
			return false;
		}
	}

	private static void setOutput (Action action, int argNo, Bundle vars, String value)
	{
		String out = action.getArg (argNo).getValue ();
		if (VariableResolver.isValidName (out))
			vars.putString (out, value);
	}

	private static File file (Context context, Action action, Bundle vars)
	{
		return new File (StringUtils.expandPath (getStringArgValue (context, 0, action, vars)));
	}

	private static boolean readFile (Context context, Action action, Bundle vars, String[] result)
	{
		result[0] = StringUtils.readFile (file (context, action, vars));
		if (result[0] != null)
			setOutput (action, 1, vars, result[0]);
		return result[0] != null;
	}

	private static boolean writeFile (Context context, Action action, Bundle vars) throws Exception
	{
		try (FileWriter out = new FileWriter (file (context, action, vars), action.getBoolArg (2).getValue ()))
		{
			out.write (getStringArgValue (context, 1, action, vars));
		}
		return true;
	}

	/**
	 * Runs the command with sh, for at most the timeout in seconds (0 is no limit); its output is
	 * the result. Root is not asked for.
	 */
	private static boolean runShell (Context context, Action action, Bundle vars, String[] result) throws Exception
	{
		Process p = new ProcessBuilder ("sh", "-c", getStringArgValue (context, 0, action, vars)).redirectErrorStream (true).start ();
		final StringBuilder out = new StringBuilder ();
		final BufferedReader reader = new BufferedReader (new InputStreamReader (p.getInputStream ()));
		Thread pump = new Thread (() ->
		{
			try
			{
				for (String line; (line = reader.readLine ()) != null; )
					out.append (out.length () > 0 ? "\n" : "").append (line);
			}
			catch (Exception e)
			{
				Logger.warn (TAG, "shell output: " + e.toString ());
			}
		});
		pump.start ();

		int secs = action.getIntArg (1).getValue ();
		boolean done = secs == 0 ? p.waitFor () >= 0 : p.waitFor (secs, TimeUnit.SECONDS);
		if (!done)
		{
			p.destroyForcibly ();
			return false;
		}
		pump.join ();
		result[0] = out.toString ();
		setOutput (action, 3, vars, result[0]);
		return p.exitValue () == 0;
	}

	/**
	 * Runs the script of a JavaScript action in a web view on the main thread and waits for its
	 * end: exit (success, unless an error came first), an error (failure, flashed with its line)
	 * or the action's timeout. The script's locals are the task's.
	 */
	private static boolean runScript (final Context context, final Action action, final Bundle vars, final String caller, final int priority)
	{
		final String script = ScriptInterface.getScriptFromAction (context, action, vars);
		if (script == null)
			return false;

		final int id;
		synchronized (running)
		{
			id = nextScriptId++;
		}
		final ConditionVariable done = new ConditionVariable ();
		final boolean[] ok = { false }, failed = { false };
		final ScriptInterface[] si = new ScriptInterface[1];

		final Handler doneHandler = new Handler (Looper.getMainLooper ())
		{
			@Override
			public void handleMessage (Message msg)
			{
				switch (msg.what)
				{
					case ScriptInterface.WHAT_EXIT:
						ok[0] = !failed[0];
						done.open ();
						break;
					case ScriptInterface.WHAT_ERROR:
						failed[0] = true;
						ok[0] = false;
						ScriptInterface.flashErrorBundle (context, msg.getData ());
						done.open ();
						break;
					case ScriptInterface.WHAT_WARNING:
						Logger.warn (TAG, ScriptInterface.formatConsoleMessageForLog (context, msg.getData ()));
						break;
					case ScriptInterface.WHAT_TIMEOUT:
						Logger.warn (TAG, "script " + id + ": a call timed out");
						break;
				}
			}
		};

		final Handler main = new Handler (Looper.getMainLooper ());
		main.post (() ->
		{
			si[0] = ScriptInterface.runPureScript (context, id, caller, priority, action.getBoolArg (2).getValue (), script,
				getStringArgValue (context, 1, action, vars), vars, doneHandler);
			if (si[0] == null)
				done.open ();
		});

		boolean ended = done.block (TimeUnit.SECONDS.toMillis (action.getIntArg (3).getValue ()));
		if (!ended)
			Logger.warn (TAG, "script " + id + ": timed out");
		main.post (() ->
		{
			if (si[0] != null)
				si[0]._stop ();
		});
		return ended && ok[0];
	}
}
