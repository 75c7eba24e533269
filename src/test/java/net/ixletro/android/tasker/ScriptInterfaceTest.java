/*
 * Robolectric tests of the JavaScript bridge. Most run a script as a JavaScriptlet task through
 * ScriptRunner, which waits for the task's completion broadcast, then check the broadcast's
 * success flag, the locals bundle, globals and toasts. The last two call ScriptInterface directly:
 * one stops an instance and then syncs locals into it, the other checks the static helpers that
 * build the script library and scan script text for calls, arguments and variables.
 */
package net.ixletro.android.tasker;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScriptInterfaceTest
{
	private final Context ctx = RuntimeEnvironment.getApplication ();

	@Test
	public void javascriptletReadsAndSetsVariablesAndEnds () throws Exception
	{
		// Set before the run; global('Gin') reads it and setGlobal stores the extended value under
		// %Gout.
		VariableResolver.setGlobalValue (ctx, "%Gin", "in", "test");
		Bundle locals = new Bundle ();
		// Locals appear in the script as plain variables without the %: count, and arr built from
		// %arr1 and %arr2 with %arr1 at index 0. %list1 and %list3 give list a gap at index 1.
		locals.putString ("%count", "41");
		locals.putString ("%arr1", "a");
		locals.putString ("%arr2", "b");
		locals.putString ("%list1", "a");
		locals.putString ("%list3", "c");

		// Assigned variables flow back as locals: n is 41 + 1 = 42, so res is v42 and lands in
		// %res, and arr[1] = 'a' + 'z' lands in %arr2.
		Intent end = ScriptRunner.run ("js", "var n = parseInt(count) + 1;\n"
			+ "var res = 'v' + n;\n"
			+ "arr[1] = arr[0] + 'z';\n"
			+ "setGlobal('Gout', global('Gin') + '!');\n"
			+ "setLocal('extra', local('count'));\n"
			+ "setLocal('gap', typeof list[1]);\n"
			+ "flash('hello');", locals);

		assertTrue (end.getBooleanExtra (TaskerIntent.EXTRA_SUCCESS, false));
		assertEquals ("v42", locals.getString ("%res"));
		assertEquals ("az", locals.getString ("%arr2"));
		assertEquals ("41", locals.getString ("%extra"));
		// a gap in an array stays a gap
		assertEquals ("undefined", locals.getString ("%gap"));
		// Writing list back does not fill the gap with a %list2 entry.
		assertFalse (locals.containsKey ("%list2"));
		assertEquals ("in!", VariableResolver.getGlobalValue (ctx, "%Gout"));
		assertEquals ("hello", ShadowToast.getTextOfLatestToast ());
		// The task is no longer listed as running once it has ended.
		assertFalse (ExecuteService.getRunningTaskNames ().contains ("js"));
	}

	@Test
	public void withoutAutoExitTheScriptEndsAtItsExit () throws Exception
	{
		Bundle locals = new Bundle ();
		// With autoExit false, exit() ends the script, so the later setLocal never runs and %a
		// keeps x.
		Intent end = ScriptRunner.run ("explicit", "setLocal('a', 'x');\nexit();\nsetLocal('a', 'after');", locals, false);
		assertTrue (end.getBooleanExtra (TaskerIntent.EXTRA_SUCCESS, false));
		assertEquals ("x", locals.getString ("%a"));
	}

	@Test
	public void scriptErrorIsReportedWithItsLineAndFailsTheTask () throws Exception
	{
		// The failing call is on the script's second line.
		Intent end = ScriptRunner.run ("bad", "var a = 1;\nnoSuchFunction();", new Bundle ());
		assertFalse (end.getBooleanExtra (TaskerIntent.EXTRA_SUCCESS, true));
		String toast = ShadowToast.getTextOfLatestToast ();
		// The toast begins with that line number and then gives the message, which names the
		// missing function.
		assertTrue (toast, toast.startsWith ("#1383: line 2: "));
		assertTrue (toast, toast.contains ("noSuchFunction"));
	}

	@Test
	public void callsWaitForTheirTasksAndReturnTheirResults () throws Exception
	{
		// A fresh temporary directory gives a file that can be written, and path plus .none gives
		// one that is missing.
		File dir = Files.createTempDirectory ("js").toFile ();
		String path = new File (dir, "f.txt").getPath ();
		Bundle locals = new Bundle ();
		locals.putString ("%path", path);

		long start = System.currentTimeMillis ();
		// Each call waits for its action's result: writeFile gives true or false, readFile the
		// text or undefined for a missing file, shell the command's output.
		Intent end = ScriptRunner.run ("calls", "setLocal('wrote', '' + writeFile(path, 'abc', false));\n"
			+ "setLocal('read', readFile(path));\n"
			+ "setLocal('missing', readFile(path + '.none'));\n"
			+ "setLocal('badwrite', '' + writeFile('/no/such/dir/f', 'x', false));\n"
			+ "setLocal('echo', shell('echo hi', false, 10));\n"
			+ "setLocal('slow', shell('sleep 4', false, 0));", locals);

		assertTrue (end.getBooleanExtra (TaskerIntent.EXTRA_SUCCESS, false));
		assertEquals ("true", locals.getString ("%wrote"));
		assertEquals ("abc", locals.getString ("%read"));
		assertEquals ("undefined", locals.getString ("%missing"));
		assertEquals ("false", locals.getString ("%badwrite"));
		assertEquals ("hi", locals.getString ("%echo"));
		// the call gives up after its 2 s, before the command ends
		assertEquals ("undefined", locals.getString ("%slow"));
		// Under 4 s in total shows the run did not wait for sleep 4 to finish.
		assertTrue (System.currentTimeMillis () - start < 4000);
	}

	@Test
	public void afterAStopTheSyncOfLocalsIsIgnored ()
	{
		Bundle locals = new Bundle ();
		// Built straight on a main-looper handler, with locals as the bundle it syncs into.
		ScriptInterface si = ScriptInterface.runPureScript (ctx, 1, "test", 5, false, "1;", null, locals, new Handler (Looper.getMainLooper ()));
		// After _stop, setLocal and _clearLocal must leave the bundle untouched.
		si._stop ();
		// as a script's finally block does when it was stopped in a call
		si.setLocal ("late", "x");
		si._clearLocal ("late");
		assertTrue (locals.isEmpty ());
	}

	@Test
	public void libraryWrappersAndScriptScanning ()
	{
		// The template holds empty stubs, with a placeholder return for functions that give a
		// value, as readFile does.
		String lib = ScriptInterface.getLibraryTemplate ();
		assertTrue (lib.contains ("function flash(a1){}"));
		assertTrue (lib.contains ("function readFile(a1){return ' ';}"));
		assertTrue (ScriptInterface._getImplementedActionDefinitions ().length > 100);

		// Only functions the script uses get wrappers that forward to tk, so flash is wrapped and
		// the unused readFile is not.
		String wrapped = ScriptInterface.getWrappedBuiltinFunctions ("flash('x');");
		assertTrue (wrapped.contains ("function flash(a1){ tk.flash(a1);} "));
		assertFalse (wrapped.contains ("function readFile("));

		// Each call's arguments come back in order with their quotes removed; the empty call
		// performTask() gives no entry in the next check.
		List<List<String>> calls = ScriptInterface.getFunctionArgs ("performTask('a', 5);performTask('b', 6)", "performTask", 2);
		assertEquals (List.of (List.of ("a", "5"), List.of ("b", "6")), calls);
		assertEquals (List.of (List.of ("Late", "1")), ScriptInterface.getFunctionArgs ("performTask(); performTask('Late',1)", "performTask", 1));
		Set<String> vars = new HashSet<> ();
		// Both quote styles are found, and each name gains a leading %.
		ScriptInterface.scanCodeForVariables ("x = global('Home'); flash(global(\"Work\"))", vars, true, false, false);
		assertEquals (Set.of ("%Home", "%Work"), vars);
		// Gives the argument values at index 0 that match the pattern b, and null where the
		// function is never called.
		assertEquals (List.of ("b"), ScriptInterface.getMatchingArgs ("performTask('a',1);performTask(\"b\",2)", "performTask", 1, 0, "b"));
		assertNull (ScriptInterface.getMatchingArgs ("flash('a')", "performTask", 1, 0, ".*"));
		// A space between the name and the parenthesis still counts as a call.
		assertTrue (ScriptInterface.scriptHasFunction ("x = readFile ('p')", "readFile"));
		// without the catching of errors, the page still holds the script
		String page = ScriptInterface.wrapScript (ctx, "flash('x');", false, null, false, new Bundle ());
		assertTrue (page, page.contains ("flash('x');"));

		// A confirm call and the bare word dialog both count; null gives false.
		assertTrue (ScriptInterface.scriptHasDialogs ("confirm ('sure?')"));
		assertTrue (ScriptInterface.scriptHasDialogs ("var dialog = 1"));
		assertFalse (ScriptInterface.scriptHasDialogs ("flash('x')"));
		assertFalse (ScriptInterface.scriptHasDialogs (null));
	}
}
