package net.ixletro.android.tasker;

import static org.junit.Assert.*;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Runs JavaScriptlets as tasks of ExecuteService and waits for their end, with the host's clock
 * moved along with real time so that waits with a timeout end; writes the app's data file.
 */
final class ScriptRunner
{
	/**
	 * Run on the main thread at each step of idleUntil, where not null: how a test plays the host.
	 */
	static Runnable onIdle = null;

	/**
	 * Ends the script without an explicit exit().
	 */
	static Intent run (String name, String script, Bundle locals) throws Exception
	{
		return run (name, script, locals, true);
	}

	/**
	 * Runs a task of one JavaScriptlet with these locals, which it changes, and gives its
	 * completion broadcast.
	 */
	static Intent run (String name, String script, Bundle locals, boolean autoExit) throws Exception
	{
		Context ctx = RuntimeEnvironment.getApplication ();
		// Argument 0 holds the script and argument 2 the autoExit flag.
		Action action = new Action (129);
		action.setArg (0, script);
		action.setArg (2, autoExit);
		Task task = TaskerData.newTask ();
		task.setName (name);
		task.addAction (action);

		Intent[] done = new Intent[1];
		// Registered before the task starts, so a quick end can't be missed. An array holds the
		// result so the receiver can set it.
		ctx.registerReceiver (new BroadcastReceiver ()
		{
			@Override
			public void onReceive (Context c, Intent i)
			{
				done[0] = i;
			}
		}, TaskerIntent.getCompletionFilter (name), Context.RECEIVER_NOT_EXPORTED);

		ExecuteService.executeTask (ctx, task, 5, -1, -1, null, locals, null, locals);
		// executeTask returns before the task ends, so the end is awaited below.
		assertTrue (ExecuteService.getRunningTaskNames ().contains (name));
		assertTrue ("task " + name + " ended", idleUntil (() -> done[0] != null));
		return done[0];
	}

	/**
	 * Runs the scriptlet with these locals, and asserts that its task succeeded.
	 */
	static void succeeds (String script, Bundle locals) throws Exception
	{
		assertTrue (run ("scriptlet", script, locals).getBooleanExtra (TaskerIntent.EXTRA_SUCCESS, false));
	}

	/**
	 * Idles the main looper along with real time until the condition holds, for 20 s at most.
	 */
	static boolean idleUntil (BooleanSupplier condition) throws InterruptedException
	{
		// 800 steps of 25 ms make at most 20 s. The main looper and real time both move 25 ms per
		// step, so timeouts in looper time keep pace with other threads.
		for (int i = 0; i < 800 && !condition.getAsBoolean (); i++)
		{
			if (onIdle != null)
				onIdle.run ();
			ShadowLooper.idleMainLooper (25, TimeUnit.MILLISECONDS);
			Thread.sleep (25);
		}
		// Checked once more, so a change in the last step still counts.
		return condition.getAsBoolean ();
	}

	/**
	 * The saved form of a task with these actions.
	 */
	static ElementData task (String name, Action... actions)
	{
		// Keys are a<i> for the code and a<i>.<arg> for each argument. Two actions with two
		// arguments each give a0, a0.0, a0.1, a1, a1.0, a1.1.
		ElementData data = new ElementData (TaskEntry.TYPE, 1);
		data.putString ("name", name);
		for (int i = 0; i < actions.length; i++)
		{
			data.putInt ("a" + i, actions[i].getCode ());
			for (int a = 0; a < actions[i].getNumArgs (); a++)
				data.putString ("a" + i + "." + a, actions[i].getArg (a).getValue ());
		}
		return data;
	}

	static void writeData (ElementData... items) throws Exception
	{
		// Replaces the whole data file with just these items.
		ElementData.writeFile (TaskerData.getDataFile (RuntimeEnvironment.getApplication ()), new ArrayList<> (List.of (items)));
	}

	/**
	 * An action that writes the text to the file.
	 */
	static Action write (File file, String text)
	{
		Action action = new Action (410);
		action.setArg (0, file.getPath ());
		action.setArg (1, text);
		return action;
	}
}
