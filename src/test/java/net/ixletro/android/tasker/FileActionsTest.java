/*
 * Runs script snippets through ScriptRunner.succeeds and checks the file actions they call: folder
 * creation and deletion, listing, zip and unzip, keys, file encryption and the convert functions.
 * Each test instance works in its own temporary folder, which scripts reach as root through the
 * %root local. Values a script stores with setLocal come back in the same Bundle under the name
 * with a leading %, always as strings, because the scripts prefix results with ''.
 */
package net.ixletro.android.tasker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileActionsTest
{
	private final Application app = RuntimeEnvironment.getApplication ();
	private final File root;
	private final Bundle locals = new Bundle ();

	/**
	 * JUnit builds a new instance for each test, so every test gets a fresh temporary folder and a
	 * locals Bundle that holds only %root.
	 */
	public FileActionsTest () throws Exception
	{
		root = Files.createTempDirectory ("files").toFile ();
		locals.putString ("%root", root.getPath ());
	}

	/**
	 * Writes text to a file under root, making any missing parent folders first, and returns the
	 * file.
	 */
	private File file (String name, String text) throws Exception
	{
		File f = new File (root, name);
		f.getParentFile ().mkdirs ();
		Files.write (f.toPath (), text.getBytes ());
		return f;
	}

	/**
	 * Reads the whole file back as a String in the platform's default charset, the same one
	 * getBytes used when writing.
	 */
	private static String text (File f) throws Exception
	{
		return new String (Files.readAllBytes (f.toPath ()));
	}

	@Test
	public void foldersAndFilesAreMadeDeletedAndScanned () throws Exception
	{
		// Trace: createDir with parents allowed makes a/b and gives true, while without them x/y
		// fails because x is missing. deleteDir without recursion refuses the non-empty a.
		// deleteFile with 2 removes f.txt, after which the now-empty a/b deletes. Recursive
		// deleteDir then removes a together with the recreated a/c/d. scanCard broadcasts a media
		// scan for root.
		ScriptRunner.succeeds ("setLocal('made', '' + createDir(root + '/a/b', true, false));\n"
			+ "setLocal('noparent', '' + createDir(root + '/x/y', false, false));\n"
			+ "writeFile(root + '/a/b/f.txt', 'secret', false);\n"
			+ "setLocal('notempty', '' + deleteDir(root + '/a', false, false));\n"
			+ "setLocal('shred', '' + deleteFile(root + '/a/b/f.txt', 2, false));\n"
			+ "setLocal('empty', '' + deleteDir(root + '/a/b', false, false));\n"
			+ "createDir(root + '/a/c/d', true, false);\n"
			+ "setLocal('tree', '' + deleteDir(root + '/a', true, false));\n"
			+ "scanCard(root);", locals);
		assertEquals ("true", locals.getString ("%made"));
		assertEquals ("false", locals.getString ("%noparent"));
		assertEquals ("false", locals.getString ("%notempty"));
		assertEquals ("true", locals.getString ("%shred"));
		assertEquals ("true", locals.getString ("%empty"));
		assertEquals ("true", locals.getString ("%tree"));
		assertFalse (new File (root, "a").exists ());
		// Takes the first media scanner broadcast; get() throws, failing the test, if scanCard
		// sent none.
		Intent scan = shadowOf (app).getBroadcastIntents ().stream ().filter (i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals (i.getAction ())).findFirst ().get ();
		assertEquals (Uri.fromFile (root), scan.getData ());
	}

	@Test
	public void listFilesGivesTheNamesOnePerLine () throws Exception
	{
		file ("l/b.txt", "");
		file ("l/a.txt", "");
		new File (root, "e").mkdir ();
		// The names come back sorted and joined by newlines, so a.txt leads although b.txt was
		// written first. An empty folder gives null, which '' + turns into the string null.
		ScriptRunner.succeeds ("setLocal('list', listFiles(root + '/l', false));\nsetLocal('empty', '' + listFiles(root + '/e', false));", locals);
		assertEquals ("a.txt\nb.txt", locals.getString ("%list"));
		assertEquals ("null", locals.getString ("%empty"));
	}

	@Test
	public void zipPacksAFolderAndUnzipGivesItBack () throws Exception
	{
		file ("z/one.txt", "1");
		file ("z/sub/two.txt", "22");
		file ("y.txt", "y");
		file ("y.txt.zip", "keep");
		// zip of z at level 9 gives true and unzip of z.zip gives true, after which both files
		// read as written and z.zip no longer exists. Zipping a missing path gives false, and
		// level 12 gives false without touching the y.txt.zip already there.
		ScriptRunner.succeeds ("setLocal('zip', '' + zip(root + '/z', 9, true));\n"
			+ "setLocal('gone', '' + !readFile(root + '/z/one.txt'));\n"
			+ "setLocal('unzip', '' + unzip(root + '/z.zip', true));\n"
			+ "setLocal('missing', '' + zip(root + '/none', 5, false));\n"
			+ "setLocal('level', '' + zip(root + '/y.txt', 12, false));", locals);
		assertEquals ("true", locals.getString ("%zip"));
		assertEquals ("true", locals.getString ("%unzip"));
		assertEquals ("false", locals.getString ("%missing"));
		// a level out of range leaves the zip that was there as it was
		assertEquals ("false", locals.getString ("%level"));
		assertEquals ("keep", text (new File (root, "y.txt.zip")));
		assertEquals ("1", text (new File (root, "z/one.txt")));
		assertEquals ("22", text (new File (root, "z/sub/two.txt")));
		assertFalse (new File (root, "z.zip").exists ());
	}

	@Test
	public void keysAreSetAndCleared () throws Exception
	{
		ScriptRunner.succeeds ("setKey('one', 'pass1');\nsetKey('two', 'pass2');\nclearKey('two');", locals);
		// Keys stored by setKey can be read back through Encryption.getKey, and clearKey removes
		// one so that it reads null.
		assertEquals ("pass1", Encryption.getKey ("one"));
		assertNull (Encryption.getKey ("two"));
	}

	@Test
	public void encryptionGivesBackTheBytesOnlyWithItsKey () throws Exception
	{
		File f = file ("secret.txt", "plain text"), d = file ("dir/inner.txt", "inner");
		file ("once.txt", "one way");
		// Decrypting fails both with a key name never set and with a key that holds a different
		// passphrase. once.txt is encrypted with the third argument true and the fourth false, and
		// a later decryptFile of it returns false.
		ScriptRunner.succeeds ("setKey('k', 'pass');\n"
			+ "setLocal('enc', '' + encryptFile(root + '/secret.txt', 'k', false, true));\n"
			+ "setLocal('wrong', '' + decryptFile(root + '/secret.txt', 'nokey', false));\n"
			+ "setKey('bad', 'other');\n"
			+ "setLocal('badkey', '' + decryptFile(root + '/secret.txt', 'bad', false));\n"
			+ "setLocal('dirs', '' + encryptDir(root + '/dir', 'k', false, true));\n"
			+ "encryptFile(root + '/once.txt', 'k', true, false);\n"
			+ "setLocal('deleted', '' + decryptFile(root + '/once.txt', 'k', false));", locals);
		assertEquals ("true", locals.getString ("%enc"));
		assertEquals ("false", locals.getString ("%wrong"));
		assertEquals ("false", locals.getString ("%badkey"));
		assertEquals ("false", locals.getString ("%deleted"));
		assertNotEquals ("inner", text (d));
		assertFalse (text (f).contains ("plain"));
		// the salt leads a reversible file only
		assertEquals (8, f.length () % 16);
		assertEquals (0, new File (root, "once.txt").length () % 16);

		// With the right key, secret.txt and the folder's inner.txt read as plain text again. A
		// second decryptFile on the already decrypted secret.txt returns false.
		ScriptRunner.succeeds ("setKey('k', 'pass');\n"
			+ "setLocal('dec', '' + decryptFile(root + '/secret.txt', 'k', false));\n"
			+ "setLocal('decdir', '' + decryptDir(root + '/dir', 'k', true));\n"
			+ "setLocal('removed', '' + decryptFile(root + '/secret.txt', 'k', false));", locals);
		assertEquals ("plain text", text (f));
		assertEquals ("inner", text (d));
		assertEquals ("false", locals.getString ("%removed"));
	}

	@Test
	public void convertRunsEachNamedFunction () throws Exception
	{
		// Worked values: 3072 bytes / 1024 = 3 KB; 100 °C gives 100 × 9/5 + 32 = 212 °F; 255 gives
		// lower-case ff; binary 101 gives 5. urlEncode writes a space as + and & as %26. The
		// base64 and datetime pairs each round-trip their input. htmlToText drops tags and decodes
		// &amp;, and an unknown function name gives undefined.
		ScriptRunner.succeeds ("setLocal('kb', convert('3072', 'byteToKbyte'));\n"
			+ "setLocal('f', convert('100', 'celsToFahr'));\n"
			+ "setLocal('hex', convert('255', 'decToHex'));\n"
			+ "setLocal('bin', convert('101', 'binToDec'));\n"
			+ "setLocal('url', convert('a b&c', 'urlEncode'));\n"
			+ "setLocal('b64', convert(convert('hello', 'base64encode'), 'base64decode'));\n"
			+ "setLocal('md5', convert('abc', 'toMd5'));\n"
			+ "setLocal('date', convert(convert('1700000000', 'secToDatetime'), 'datetimeToSec'));\n"
			+ "setLocal('html', convert('<b>bold</b> &amp; more', 'htmlToText'));\n"
			+ "setLocal('first', convert('word', 'toUpperCaseFirst'));\n"
			+ "setLocal('unknown', convert('1', 'noSuchFunction'));", locals);
		assertEquals ("3", locals.getString ("%kb"));
		assertEquals ("212", locals.getString ("%f"));
		assertEquals ("ff", locals.getString ("%hex"));
		assertEquals ("5", locals.getString ("%bin"));
		assertEquals ("a+b%26c", locals.getString ("%url"));
		assertEquals ("hello", locals.getString ("%b64"));
		assertEquals ("900150983cd24fb0d6963f7d28e17f72", locals.getString ("%md5"));
		assertEquals ("1700000000", locals.getString ("%date"));
		assertEquals ("bold & more", locals.getString ("%html"));
		assertEquals ("Word", locals.getString ("%first"));
		assertEquals ("undefined", locals.getString ("%unknown"));
	}
}
