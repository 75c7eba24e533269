/*
 * Each task is started by executeTask, which records its name in running and starts the service
 * for the first one, then hands the task to a new thread. The thread passes every action to
 * runAction, which picks a handler by action code and gets back a boolean. Text results travel
 * back in a one-element array, and handlers that name an output variable also store that text in
 * the task's variable bundle through setOutput. Work that must touch views goes to the main
 * thread, either through onMainThread or, for scripts, through posted runnables and a handler. The
 * running set's lock also guards the counter that numbers scripts.
 */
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
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * Runs tasks: each on a thread of its own, its actions in order, with its local variables; then
 * its end is broadcast (TaskerIntent), with whether it succeeded and the result of its last
 * action. The service runs while any task does. An action that this runner has no code for fails
 * its task.
 */
public class ExecuteService extends Service
{
	/**
	 * Extra key on the completion broadcast. Its value is the result of the last action that ran,
	 * including a failed one, and may be null.
	 */
	public static final String EXTRA_RESULT = "result";

	private static final String TAG = "ExecuteService";
	/**
	 * How long onMainThread waits for the main thread. After that, task.get throws a
	 * TimeoutException, which runAction logs and treats as a failed action.
	 */
	private static final long MAIN_THREAD_TIMEOUT_S = 10;
	/**
	 * Names of the tasks now running, guarded by synchronizing on the set itself. Because it is a
	 * set, a name is held once however many runs of it are under way.
	 */
	private static final Set<String> running = new HashSet<String> ();
	/**
	 * Script ids are handed out from here upward, and each is drawn under the running lock.
	 */
	private static int nextScriptId = ScriptInterface.TASK_JSI_ID_START;

	@Override
	public IBinder onBind (Intent intent)
	{
		// Nothing binds to this service; it is only started and stopped to show that tasks are
		// running.
		return null;
	}

	public static Collection<String> getRunningTaskNames ()
	{
		synchronized (running)
		{
			// The copy lets callers iterate it without holding the lock while tasks add and remove
			// names.
			return new ArrayList<String> (running);
		}
	}

	/**
	 * An argument's text with its variables resolved.
	 */
	public static String getStringArgValue (Context context, int argNo, Action action, Bundle vars)
	{
		// The argument's raw text is resolved against the task's bundle first and then the
		// context.
		return VariableResolver.resolve (context, action.getArg (argNo).getValue (), vars);
	}

	/**
	 * Starts the task with vars as its local variables, which it changes. The flags, profile,
	 * context and event of the start, and the parent's variables, are not read by this runner.
	 */
	public static void executeTask (final Context context, final Task task, int flags, int profileId, int contextId,
			Object event, final Bundle vars, final String caller, Bundle parentVars)
	{
		// The thread lives on after this call returns, so it keeps the application context rather
		// than the one passed in.
		final Context app = context.getApplicationContext ();
		// A null name is stored as "", so the running set and the broadcast always get a non-null
		// name.
		final String name = task.getName () == null ? "" : task.getName ();
		synchronized (running)
		{
			// The service is started only when the first task begins; later tasks find the set not
			// empty.
			if (running.isEmpty ())
				app.startService (new Intent (app, ExecuteService.class));
			running.add (name);
		}

		new Thread ("task " + name)
		{
			@Override
			public void run ()
			{
				// A one-element array lets handlers give text back alongside their boolean.
				String[] result = new String[1];
				boolean ok = true;
				for (Action action : task.getActions ())
				{
					// Cleared before each action, so an action that gives no result does not pass
					// on the previous one's.
					result[0] = null;
					ok = runAction (app, action, vars, caller, task.getPriority (), result);
					if (!ok)
					{
						Logger.warn (TAG, name + ": action " + action.getCode () + " failed");
						// The first failure skips the remaining actions, and ok stays false for
						// the broadcast.
						break;
					}
				}

				// The removal and the check share the lock with executeTask's check and start. A
				// task starting now either adds its name before this check, or finds the set empty
				// and starts the service again.
				synchronized (running)
				{
					running.remove (name);
					if (running.isEmpty ())
						app.stopService (new Intent (app, ExecuteService.class));
				}
				// Sent after the name has left running, so getRunningTaskNames no longer lists the
				// task when receivers get this.
				app.sendBroadcast (TaskerIntent.getCompletionIntent (app, name, ok).putExtra (EXTRA_RESULT, result[0]));
			}
		}.start ();
	}

	/**
	 * The result is picked by action code. Only some handlers fill result[0], and any exception a
	 * handler throws makes the action fail.
	 */
	private static boolean runAction (Context context, Action action, Bundle vars, String caller, int priority, String[] result)
	{
		try
		{
			switch (action.getCode ())
			{
				// Both codes run a JavaScript script through runScript.
				case 129:
				case 131:
					return runScript (context, action, vars, caller, priority);
				case 123:
					return runShell (context, action, vars, result);
				case 410:
					return writeFile (context, action, vars);
				case 417:
					return readFile (context, action, vars, result);
				case 130:
					return performTask (context, action, vars);
				case 30:
					return waitFor (action);
				case 159:
					return enableProfile (context, action, vars);
				case 139:
					return disable (context);
				case 409:
					return FileActions.createDir (file (context, action, vars), action);
				case 408:
					return FileActions.deleteDir (file (context, action, vars), action);
				case 406:
					return FileActions.deleteFile (file (context, action, vars), action);
				case 459:
					return FileActions.scanCard (context, file (context, action, vars));
				case 412:
					return listFiles (context, action, vars, result);
				case 420:
					return FileActions.zip (file (context, action, vars), action);
				case 422:
					return FileActions.unzip (file (context, action, vars), action);
				case 423:
					// Argument 0 is the key name and argument 1 the passphrase. Both are resolved,
					// and they are kept only in memory by Encryption.
					Encryption.setKey (getStringArgValue (context, 0, action, vars), getStringArgValue (context, 1, action, vars));
					return true;
				case 437:
					Encryption.clearKey (getStringArgValue (context, 0, action, vars));
					return true;
				case 434:
				// Argument 0 is the path, 1 the key name, 2 whether to clear the key afterwards
				// and 3 whether the salt is kept so the file can be decrypted.
				case 428:
					return Encryption.encrypt (context, file (context, action, vars), getStringArgValue (context, 1, action, vars),
						action.getBoolArg (2).getValue (), action.getBoolArg (3).getValue ());
				case 435:
				case 429:
					// Same arguments as encrypting, without the reversible flag. The salt is read
					// from the start of each file.
					return Encryption.decrypt (context, file (context, action, vars), getStringArgValue (context, 1, action, vars),
						action.getBoolArg (2).getValue ());
				case 596:
					return convert (context, action, vars, result);
				case 303:
				case 304:
				case 305:
				case 306:
				case 307:
				case 308:
				case 309:
				case 311:
					return AudioActions.setVolume (context, action);
				case 310:
					return AudioActions.silentMode (context, action);
				case 301:
					return AudioActions.micMute (context, action);
				case 254:
					return AudioActions.speakerphone (context, action);
				case 136:
				case 177:
					return AudioActions.systemSwitch (context, action);
				case 445:
					return AudioActions.musicPlay (file (context, action, vars).getPath (), action);
				case 451:
					// The last argument is the direction: +1 here and -1 for the next code.
					return AudioActions.musicMove (action, 1);
				case 453:
					return AudioActions.musicMove (action, -1);
				case 449:
					return AudioActions.musicStop ();
				case 443:
					return AudioActions.mediaControl (context, action);
				case 455:
					return AudioActions.audioRecord (file (context, action, vars).getPath (), action);
				case 657:
					return AudioActions.audioRecordStop ();
				case 559:
					return AudioActions.say (context, getStringArgValue (context, 0, action, vars), action);
				case 90:
					return PhoneActions.call (context, getStringArgValue (context, 0, action, vars), action.getBoolArg (1).getValue ());
				case 733:
					return PhoneActions.endCall (context);
				case 731:
					return PhoneActions.takeCall (context);
				case 95:
					return PhoneActions.callBlock (context, getStringArgValue (context, 0, action, vars), action.getBoolArg (1).getValue ());
				case 97:
					return PhoneActions.callDivert (context, getStringArgValue (context, 1, action, vars), action.getBoolArg (2).getValue ());
				case 99:
					return PhoneActions.callRevert (context);
				case 41:
					return PhoneActions.sendSMS (context, getStringArgValue (context, 0, action, vars), getStringArgValue (context, 1, action, vars),
						action.getBoolArg (2).getValue ());
				case 250:
					return PhoneActions.composeSMS (context, getStringArgValue (context, 0, action, vars), getStringArgValue (context, 1, action, vars));
				case 111:
					return PhoneActions.composeMMS (context, getStringArgValue (context, 0, action, vars), getStringArgValue (context, 1, action, vars),
						getStringArgValue (context, 2, action, vars), new File (StringUtils.expandPath (getStringArgValue (context, 3, action, vars))));
				case 125:
					return PhoneActions.composeEmail (context, getStringArgValue (context, 0, action, vars), getStringArgValue (context, 1, action, vars),
						getStringArgValue (context, 2, action, vars));
				case 877:
					return PhoneActions.sendIntent (context, action, vars);
				case 104:
					return PhoneActions.browseURL (context, getStringArgValue (context, 0, action, vars));
				case 112:
					return PhoneActions.sl4a (context, getStringArgValue (context, 0, action, vars), action.getBoolArg (1).getValue ());
				case 20:
					return PhoneActions.loadApp (context, action.getArg (0).getValue (), getStringArgValue (context, 1, action, vars),
						action.getBoolArg (2).getValue ());
				case 25:
					return PhoneActions.goHome (context);
				case 566:
					return PhoneActions.setAlarm (context, action, getStringArgValue (context, 2, action, vars));
				case 425:
					return SystemActions.setWifi (context, action.getBoolArg (0).getValue ());
				case 294:
					return SystemActions.setBluetooth (context, action.getBoolArg (0).getValue ());
				case 295:
					return SystemActions.setBluetoothName (context, getStringArgValue (context, 0, action, vars));
				case 433:
					return SystemActions.setMobileData (context, action.getBoolArg (0).getValue ());
				case 333:
					return SystemActions.setAirplaneMode (context, action.getBoolArg (0).getValue ());
				case 323:
					return SystemActions.setAirplaneRadios (context, action);
				case 331:
					return SystemActions.setAutoSync (action.getBoolArg (0).getValue ());
				case 113:
					return SystemActions.tether (context, false, action.getBoolArg (0).getValue ());
				case 114:
					return SystemActions.tether (context, true, action.getBoolArg (0).getValue ());
				case 808:
				case 822:
				case 259:
					// The handler gets the action code itself to choose the setting, and the flag
					// as 1 or 0.
					return SystemActions.putSetting (context, action.getCode (), action.getBoolArg (0).getValue () ? 1 : 0);
				case 812:
					return SystemActions.displayTimeout (context, action);
				case 820:
					return SystemActions.stayOn (context, action);
				case 512:
					// Any non-zero value expands the status bar, and 0 collapses it.
					return StatusBar.setExpanded (context, action.getIntArg (0).getValue () != 0);
				case 989:
					return SystemActions.nightMode (context, action.getIntArg (0).getValue () != 0);
				case 988:
					return SystemActions.carMode (context, action.getBoolArg (0).getValue ());
				case 16:
					return SystemActions.systemLock (context);
				case 59:
					return SystemActions.reboot (context, action.getIntArg (0).getValue ());
				case 105:
					return SystemActions.setClip (context, getStringArgValue (context, 0, action, vars), action.getBoolArg (1).getValue ());
				case 62:
					return SystemActions.vibratePattern (context, getStringArgValue (context, 0, action, vars));
				case 188:
					return ImageActions.loadImage (context, getStringArgValue (context, 0, action, vars));
				case 187:
					return ImageActions.saveImage (file (context, action, vars), action);
				case 189:
					return ImageActions.crop (action);
				case 193:
					return ImageActions.resize (action.getIntArg (0).getValue (), action.getIntArg (1).getValue ());
				case 191:
					return ImageActions.rotate (action);
				case 190:
					// An argument of 0 is passed as true.
					return ImageActions.flip (action.getIntArg (0).getValue () == 0);
				case 185:
					return ImageActions.filter (action.getIntArg (0).getValue (), action.getIntArg (1).getValue ());
				case 101:
					return ImageActions.takePhoto (context, action.getIntArg (0).getValue (), new File (StringUtils.expandPath (getStringArgValue (context, 1, action, vars))),
						getStringArgValue (context, 5, action, vars), action.getBoolArg (3).getValue ());
				case 109:
					return ImageActions.setWallpaper (context, file (context, action, vars));
				case 46:
					return SceneDisplay.create (context, getStringArgValue (context, 0, action, vars));
				case 47:
					return SceneDisplay.show (context, action, getStringArgValue (context, 0, action, vars));
				case 48:
					return SceneDisplay.hide (getStringArgValue (context, 0, action, vars));
				case 49:
					return SceneDisplay.destroy (getStringArgValue (context, 0, action, vars));
				case 51:
					return SceneDisplay.setText (context, action, vars);
				case 54:
					return SceneDisplay.setTextColour (context, action, vars);
				case 55:
					return SceneDisplay.setBackColour (context, action, vars);
				case 56:
					return SceneDisplay.setBorder (context, action, vars);
				case 57:
					return SceneDisplay.setPosition (context, action, vars);
				case 71:
					return SceneDisplay.setTextSize (context, action, vars);
				case 65:
					return SceneDisplay.setVisibility (context, action, vars);
				case 550:
					return SceneDisplay.popup (context, action, vars);
				case 15:
					return SceneDisplay.lock (context, action, vars);
				case 436:
					return SceneDisplay.enterKey (context, action, vars);
				case 902:
					return LocationActions.getLocation (context, action);
				case 901:
					return LocationActions.stopLocation (context, action.getIntArg (0).getValue ());
				case 903:
					return LocationActions.getVoice (context, action, result);
				case 703:
					return InputActions.button (action.getIntArg (0).getValue ());
				case 701:
					return InputActions.dpad (action.getIntArg (0).getValue (), action.getIntArg (1).getValue ());
				case 702:
					return InputActions.type (getStringArgValue (context, 0, action, vars), action.getIntArg (1).getValue ());
				// Settings codes that have no case of their own open their screen; every other
				// code fails with a warning.
				default:
					if (PhoneActions.isSettings (action.getCode ()))
						return PhoneActions.openSettings (context, action.getCode ());
					Logger.warn (TAG, "action " + action.getCode () + " cannot run in this build");
					return false;
			}
		}
		catch (Exception e)
		{
			// Logging here lets the task end with a failure broadcast instead of its thread dying
			// on the exception.
			Logger.log (TAG, "action " + action.getCode (), e);
			return false;
		}
	}

	/**
	 * Starts the task of the data with the priority and %par1, %par2 as its locals.
	 */
	private static boolean performTask (Context context, Action action, Bundle vars)
	{
		// The task is found by its resolved name. An unknown name fails the action and starts
		// nothing.
		Task task = TaskerData.getInstance (context).getTask (getStringArgValue (context, 0, action, vars));
		if (task == null)
			return false;
		// The priority is set on the Task object from the data before it starts.
		task.setPriority (action.getIntArg (1).getValue ());
		Bundle locals = new Bundle ();
		// Arguments 2 and 3 become %par1 and %par2 in a fresh bundle. Empty values are left out,
		// so the child does not have them set at all.
		for (int i = 1; i <= 2; i++)
		{
			String par = getStringArgValue (context, i + 1, action, vars);
			if (par.length () > 0)
				locals.putString ("%par" + i, par);
		}
		// The child runs on a thread of its own; this action does not wait for it and succeeds
		// once it has been started.
		executeTask (context, task, 0, -1, -1, null, locals, task.getName (), vars);
		return true;
	}

	private static boolean waitFor (Action action) throws InterruptedException
	{
		// Arguments 1 to 4 are seconds, minutes, hours and days, and argument 0 adds milliseconds.
		// For example, 500 ms, 5 s, 2 min, 1 h and 0 days give secs = 5 + 60 × (2 + 60 × (1 + 0))
		// = 3725 and a sleep of 3,725,500 ms. The long literals keep the products from overflowing
		// int.
		long secs = action.getIntArg (1).getValue () + 60L * (action.getIntArg (2).getValue ()
			+ 60L * (action.getIntArg (3).getValue () + 24L * action.getIntArg (4).getValue ()));
		Thread.sleep (action.getIntArg (0).getValue () + 1000L * secs);
		return true;
	}

	private static boolean enableProfile (Context context, Action action, Bundle vars) throws Exception
	{
		// Argument 1 enables the profile when non-zero. If TaskerData reports failure, the monitor
		// is not asked to check again.
		if (!TaskerData.setProfileEnabled (context, getStringArgValue (context, 0, action, vars), action.getIntArg (1).getValue () != 0))
			return false;
		// The monitor looks at the profiles again so the change takes effect without waiting for
		// another trigger.
		MonitorService.checkAgain ();
		return true;
	}

	/**
	 * Turns the app off: the monitor stops, and the next start-up does not start it.
	 */
	private static boolean disable (Context context)
	{
		// commit writes the flag before returning, so the setting is stored before the monitor
		// stops.
		StringUtils.getPrefs (context).edit ().putBoolean (MonitorService.PREF_ENABLED, false).commit ();
		context.stopService (new Intent (context, MonitorService.class));
		return true;
	}

	/**
	 * Runs the call on the main thread, where views live, and gives its result; an action's
	 * thread waits for it at most MAIN_THREAD_TIMEOUT_S.
	 */
	static <T> T onMainThread (Callable<T> call) throws Exception
	{
		// A call made on the main thread runs directly. Posting it and waiting would block the
		// main thread on itself until the timeout.
		if (Looper.myLooper () == Looper.getMainLooper ())
			return call.call ();
		FutureTask<T> task = new FutureTask<T> (call);
		new Handler (Looper.getMainLooper ()).post (task);
		// An exception from the call comes back wrapped in an ExecutionException. After a timeout
		// the posted call may still run later.
		return task.get (MAIN_THREAD_TIMEOUT_S, TimeUnit.SECONDS);
	}

	private static void setOutput (Action action, int argNo, Bundle vars, String value)
	{
		// The argument's raw, unresolved text is the variable name. If it is not a valid name,
		// nothing is stored, but the action still succeeds.
		String out = action.getArg (argNo).getValue ();
		if (VariableResolver.isValidName (out))
			vars.putString (out, value);
	}

	private static File file (Context context, Action action, Bundle vars)
	{
		// Argument 0 is resolved and then path-expanded; most file, image and audio handlers take
		// their path from here.
		return new File (StringUtils.expandPath (getStringArgValue (context, 0, action, vars)));
	}

	private static boolean listFiles (Context context, Action action, Bundle vars, String[] result)
	{
		// Null, when the path cannot be listed, fails the action. The listing goes to the variable
		// named by argument 4.
		result[0] = FileActions.listFiles (file (context, action, vars));
		if (result[0] != null)
			setOutput (action, 4, vars, result[0]);
		return result[0] != null;
	}

	/**
	 * The value of the variable that the first argument names, converted by the function of the
	 * second.
	 */
	private static boolean convert (Context context, Action action, Bundle vars, String[] result) throws Exception
	{
		// The function is chosen by the number in argument 1. A null conversion fails the action,
		// and a value goes to the variable named by argument 2.
		result[0] = Conversions.convert (VariableResolver.resolve (context, action.getArg (0).getValue (), vars), action.getIntArg (1).getValue ());
		if (result[0] != null)
			setOutput (action, 2, vars, result[0]);
		return result[0] != null;
	}

	private static boolean readFile (Context context, Action action, Bundle vars, String[] result)
	{
		// A null read fails the action; the text goes to the variable named by argument 1.
		result[0] = StringUtils.readFile (file (context, action, vars));
		if (result[0] != null)
			setOutput (action, 1, vars, result[0]);
		return result[0] != null;
	}

	private static boolean writeFile (Context context, Action action, Bundle vars) throws Exception
	{
		// Argument 2 true appends to the file; false replaces what it held.
		FileWriter out = new FileWriter (file (context, action, vars), action.getBoolArg (2).getValue ());
		try
		{
			out.write (getStringArgValue (context, 1, action, vars));
		}
		finally
		{
			out.close ();
		}
		return true;
	}

	/**
	 * Runs the command with sh, for at most the timeout in seconds (0 is no limit); its output is
	 * the result. Root is not asked for.
	 */
	private static boolean runShell (Context context, Action action, Bundle vars, String[] result) throws Exception
	{
		// Standard error is merged into the output, so the result holds both streams in the order
		// they arrive.
		Process p = new ProcessBuilder ("sh", "-c", getStringArgValue (context, 0, action, vars)).redirectErrorStream (true).start ();
		final StringBuilder out = new StringBuilder ();
		final BufferedReader reader = new BufferedReader (new InputStreamReader (p.getInputStream ()));
		// The output is read on its own thread while this one waits for the exit. Lines are joined
		// with "\n" and no trailing newline.
		Thread pump = new Thread ()
		{
			@Override
			public void run ()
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
			}
		};
		pump.start ();

		int secs = action.getIntArg (1).getValue ();
		// With 0 this waits for the exit however long it takes. Otherwise waitFor returns false
		// when the seconds run out first.
		boolean done = secs == 0 ? p.waitFor () >= 0 : p.waitFor (secs, TimeUnit.SECONDS);
		if (!done)
		{
			// On timeout the process is killed, the action fails, and result[0] stays null.
			p.destroyForcibly ();
			return false;
		}
		// Waiting for the pump means all the output has been read before it is taken as the
		// result.
		pump.join ();
		result[0] = out.toString ();
		// The output is stored in the variable named by argument 3 even when the exit value is not
		// 0, which fails the action.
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
		// A null script, when there is nothing to run, fails the action before any id is used.
		final String script = ScriptInterface.getScriptFromAction (context, action, vars);
		if (script == null)
			return false;

		final int id;
		synchronized (running)
		{
			// Tasks on several threads may start scripts at once, so the counter is read and
			// bumped under the running lock.
			id = nextScriptId++;
		}
		final ConditionVariable done = new ConditionVariable ();
		// Arrays let the anonymous handler and runnables set values that this method reads after
		// waiting.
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
						// An error that came first keeps a later exit from counting as success.
						ok[0] = !failed[0];
						done.open ();
						break;
					case ScriptInterface.WHAT_ERROR:
						failed[0] = true;
						ok[0] = false;
						// The error's details are shown to the user; this also ends the wait, so
						// the action fails at once.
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
		main.post (new Runnable ()
		{
			@Override
			public void run ()
			{
				// The script gets the task's own bundle as its locals, so its changes reach later
				// actions. Argument 1 is resolved and passed on.
				si[0] = ScriptInterface.runPureScript (context, id, caller, priority, action.getBoolArg (2).getValue (), script,
					getStringArgValue (context, 1, action, vars), vars, doneHandler);
				// If no script could be started, the wait is ended at once and ok stays false.
				if (si[0] == null)
					done.open ();
			}
		});

		// Argument 3 is the timeout in seconds, turned into milliseconds for the wait.
		boolean ended = done.block (TimeUnit.SECONDS.toMillis (action.getIntArg (3).getValue ()));
		if (!ended)
			Logger.warn (TAG, "script " + id + ": timed out");
		// The script is stopped on the main thread in every case. This runnable was posted after
		// the one that set si[0], so the main thread runs it later and sees that value.
		main.post (new Runnable ()
		{
			@Override
			public void run ()
			{
				if (si[0] != null)
					si[0]._stop ();
			}
		});
		// Success needs both an end before the timeout and an exit without an error.
		return ended && ok[0];
	}
}
