package net.ixletro.android.tasker;

import android.content.Context;
import android.net.Uri;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * The task runner's actions on folders and files: create, delete (with shredding), list, zip and
 * unzip, and the media scan. The path of each is its first argument, expanded.
 */
final class FileActions
{
	static boolean createDir (File dir, Action action)
	{
		// mkdir fails on a folder that exists, so an existing folder also counts as success.
		// Argument 1 creates any missing parents.
		return (action.getBoolArg (1).getValue () ? dir.mkdirs () : dir.mkdir ()) || dir.isDirectory ();
	}

	/**
	 * Without recurse, a folder that is not empty stays and fails.
	 */
	static boolean deleteDir (File dir, Action action)
	{
		// Argument 1 deletes the whole tree.
		return dir.isDirectory () && (action.getBoolArg (1).getValue () ? deleteTree (dir) : dir.delete ());
	}

	static boolean deleteTree (File file)
	{
		// Null for a plain file, which ends the recursion. A child that stays makes the parent's
		// delete fail.
		File[] children = file.listFiles ();
		if (children != null)
			for (File child : children)
				deleteTree (child);
		return file.delete ();
	}

	/**
	 * Each shred pass overwrites the whole file with random bytes before it is deleted.
	 */
	static boolean deleteFile (File file, Action action) throws IOException
	{
		if (!file.isFile ())
			return false;
		// One buffer of the file's size, refilled on every pass. Zero passes delete the file
		// without overwriting it.
		byte[] noise = new byte[(int) file.length ()];
		for (int pass = 0; pass < action.getIntArg (1).getValue (); pass++)
		{
			// "rws" writes each pass through to storage before the next one begins.
			RandomAccessFile out = new RandomAccessFile (file, "rws");
			try
			{
				new SecureRandom ().nextBytes (noise);
				out.write (noise);
			}
			finally
			{
				out.close ();
			}
		}
		return file.delete ();
	}

	/**
	 * The names in the folder, sorted, one per line: empty for an empty folder.
	 */
	static String listFiles (File dir)
	{
		String[] names = dir.list ();
		// Null when dir is no folder or cannot be read.
		if (names == null)
			return null;
		Arrays.sort (names);
		return String.join ("\n", names);
	}

	static boolean scanCard (Context context, File file)
	{
		context.sendBroadcast (StringUtils.scanCardIntent ().setData (Uri.fromFile (file)));
		return true;
	}

	/**
	 * Packs the file or folder (under its own name) into path.zip at the level given.
	 */
	static boolean zip (File file, Action action) throws IOException
	{
		int level = action.getIntArg (2).getValue ();
		// Levels run from DEFAULT_COMPRESSION (-1) to BEST_COMPRESSION (9); any other level fails
		// before the zip is created.
		if (!file.exists () || level < Deflater.DEFAULT_COMPRESSION || level > Deflater.BEST_COMPRESSION)
			return false;
		// Written beside the source: /a/b becomes /a/b.zip.
		ZipOutputStream out = new ZipOutputStream (new FileOutputStream (file.getPath () + ".zip"));
		try
		{
			out.setLevel (level);
			addToZip (out, file, file.getName ());
		}
		finally
		{
			out.close ();
		}
		// Argument 1 deletes the source, only after the zip is closed.
		return !action.getBoolArg (1).getValue () || deleteTree (file);
	}

	private static void addToZip (ZipOutputStream out, File file, String name) throws IOException
	{
		if (file.isDirectory ())
		{
			// A name ending in "/" marks a folder entry in the zip.
			out.putNextEntry (new ZipEntry (name + "/"));
			for (File child : file.listFiles ())
				addToZip (out, child, name + "/" + child.getName ());
			return;
		}
		out.putNextEntry (new ZipEntry (name));
		InputStream in = new FileInputStream (file);
		try
		{
			copy (in, out);
		}
		finally
		{
			in.close ();
		}
	}

	/**
	 * Unpacks into the zip's folder.
	 */
	static boolean unzip (File zip, Action action) throws IOException
	{
		// Made absolute so that a bare file name still has a parent folder.
		File dir = zip.getAbsoluteFile ().getParentFile ();
		ZipInputStream in = new ZipInputStream (new FileInputStream (zip));
		try
		{
			for (ZipEntry entry; (entry = in.getNextEntry ()) != null; )
			{
				File target = new File (dir, entry.getName ());
				if (entry.isDirectory ())
					target.mkdirs ();
				else
				{
					// Parents are made for entries whose folder entry is missing or comes later.
					target.getParentFile ().mkdirs ();
					// The stream stands at this entry's data. The copy stops at the entry's end
					// and leaves the stream open for the next entry.
					writeStream (target, in);
				}
			}
		}
		finally
		{
			in.close ();
		}
		// Argument 1 deletes the zip, only after everything is unpacked.
		return !action.getBoolArg (1).getValue () || zip.delete ();
	}

	static void copy (InputStream in, OutputStream out) throws IOException
	{
		byte[] buf = new byte[8192];
		// Stops at -1, the end of the stream.
		for (int n; (n = in.read (buf)) > 0; )
			out.write (buf, 0, n);
	}

	/**
	 * The file holds what the stream gives, and nothing else.
	 */
	static void writeStream (File file, InputStream in) throws IOException
	{
		// Opening truncates the file, so no old bytes remain past the new end.
		OutputStream out = new FileOutputStream (file);
		try
		{
			copy (in, out);
		}
		finally
		{
			out.close ();
		}
	}

	static void writeBytes (File file, byte[] bytes) throws IOException
	{
		writeStream (file, new ByteArrayInputStream (bytes));
	}

	static byte[] readBytes (File file) throws IOException
	{
		// readStream closes the file's stream.
		return readStream (new FileInputStream (file));
	}

	/**
	 * All that the stream gives; it is closed.
	 */
	static byte[] readStream (InputStream in) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream ();
		try
		{
			copy (in, bytes);
		}
		finally
		{
			in.close ();
		}
		return bytes.toByteArray ();
	}
}
