/*
 * Runs tasks through ScriptRunner on the Robolectric host. One test saves a Child task to the app
 * data and starts it from a script with two parameters, then waits for the file it writes. The
 * other measures how long a script-level wait blocks.
 */
package net.ixletro.android.tasker;

import static org.junit.Assert.*;

import android.content.Context;
import android.os.Bundle;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TaskActionsTest
{
	private final Context app = RuntimeEnvironment.getApplication ();

	@Test
	public void performTaskRunsTheTaskOfTheDataWithItsParameters () throws Exception
	{
		File out = new File (app.getFilesDir (), "par.txt");
		// Child begins with action 30, its argument 1 set to 1. The file write comes after it, so
		// the task can still be running when taskRunning asks.
		Action wait = new Action (30);
		wait.setArg (1, 1);
		ScriptRunner.writeData (ScriptRunner.task ("Child", wait, ScriptRunner.write (out, "%par1-%par2")));

		Bundle locals = new Bundle ();
		// performTask passes its last two arguments as %par1 and %par2, which fill the written
		// text as "x-y". A task name missing from the data returns false.
		ScriptRunner.run ("perform", "setLocal('ok', '' + performTask('Child', 7, 'x', 'y'));\n"
			+ "setLocal('running', '' + taskRunning('Child'));\n"
			+ "setLocal('unknown', '' + performTask('None', 5, '', ''));", locals);
		assertEquals ("true", locals.getString ("%ok"));
		assertEquals ("true", locals.getString ("%running"));
		assertEquals ("false", locals.getString ("%unknown"));
		// The task runs on its own, so the main looper is idled until the file has content.
		assertTrue (ScriptRunner.idleUntil (() -> out.length () > 0));
		assertEquals ("x-y", new String (Files.readAllBytes (out.toPath ())));
		// Once the task has finished, it leaves the list of running task names.
		assertFalse (ExecuteService.getRunningTaskNames ().contains ("Child"));
	}

	@Test
	public void waitHoldsTheTaskForItsTime () throws Exception
	{
		Bundle locals = new Bundle ();
		// a wait of more than 10 s
		ScriptRunner.run ("wait", "var t = Date.now();\nsetLocal('ok', '' + wait(10200));\nsetLocal('waited', '' + (Date.now() - t));", locals);
		assertEquals ("true", locals.getString ("%ok"));
		long waited = Long.parseLong (locals.getString ("%waited"));
		assertTrue ("" + waited, waited >= 10200 && waited < 13000);
	}
}
