package net.ixletro.android.tasker;

import android.content.Context;
import android.content.res.Resources;
import android.util.SparseArray;
import android.util.SparseIntArray;

import java.io.IOException;

/**
 * Resolves string and array references. An R id (one with a package byte) is read from the
 * resources; a small number from the app's hidden table shows as a neutral token made from it,
 * such as "#1689", and a hidden array as one token per item, such as "#20[0]".
 */
public final class ResourceArrays
{
	/**
	 * How many items a hidden array has, as the code that reads it implies; any other has one.
	 */
	private static final SparseIntArray HIDDEN_ARRAY_SIZES = new SparseIntArray ();

	/**
	 * Values that the code itself names as items of a hidden array, such as a setting's default.
	 */
	private static final SparseArray<String[]> HIDDEN_ARRAY_VALUES = new SparseArray<String[]> ();

	static
	{
		// These are sizes only, and the items read as tokens such as "#20[4]". An id not listed
		// here gives a one-item array.
		HIDDEN_ARRAY_SIZES.put (20, 5);		// update check: default position 4
		HIDDEN_ARRAY_SIZES.put (30, 3);		// orientation: 0, 1 portrait, 2 landscape
		HIDDEN_ARRAY_SIZES.put (45, 2);		// change tracking: position 1 is tested
		HIDDEN_ARRAY_SIZES.put (75, 2);		// languages: parallel to R.array.languages_short
		HIDDEN_ARRAY_SIZES.put (59, 3);		// event 446: parallel to GentleAlarmPackages
		// This follows the enum, so adding an InputKind grows the array with it.
		HIDDEN_ARRAY_SIZES.put (22, InputKind.values ().length);
		HIDDEN_ARRAY_SIZES.put (35, 14);	// intent categories: parallel to ActionSpecs.categoryNames
		HIDDEN_ARRAY_SIZES.put (26, 4);		// reboot modes: parallel to ActionSpecs.rebootModes
		HIDDEN_ARRAY_SIZES.put (53, 2);		// custom pull-down: 0 invisible, else visible
		HIDDEN_ARRAY_VALUES.put (65, new String[]{ "PBEWithMD5And128BitAES-CBC-OpenSSL" });
	}

	static boolean isResourceId (int id)
	{
		// A packaged resource id has a nonzero top byte (0x7f for the app's own), so any number
		// below 0x01000000 is taken as a hidden id.
		return (id & 0xff000000) != 0;
	}

	private static String token (int id)
	{
		return "#" + id;
	}

	/**
	 * A hidden string with arguments shows them after its token.
	 */
	public static String getString (Resources res, int id, Object... fmtArgs)
	{
		if (!isResourceId (id))
		{
			// For example, id 1689 with the arguments 3 and "x" gives "#1689 3 x".
			StringBuilder sb = new StringBuilder (token (id));
			if (fmtArgs != null)
				for (Object arg : fmtArgs)
					sb.append (' ').append (arg);
			return sb.toString ();
		}

		// With no arguments the plain getString is used, so a '%' in the string is not treated as
		// a format.
		return StringUtils.isEmpty (fmtArgs) ? res.getString (id) : res.getString (id, fmtArgs);
	}

	public static String getString (Context context, int id, Object... fmtArgs)
	{
		return getString (context.getResources (), id, fmtArgs);
	}

	public static CharSequence getText (Context context, int id)
	{
		// A hidden id gives its token with no styling.
		return isResourceId (id) ? context.getText (id) : token (id);
	}

	public static String[] getStrings (Resources res, int[] ids)
	{
		String[] strings = new String[ids.length];

		for (int i = 0; i < ids.length; i++)
			strings[i] = getString (res, ids[i]);

		return strings;
	}

	public static String[] getStringArray (Resources res, int id)
	{
		if (isResourceId (id))
			return res.getStringArray (id);

		String[] values = HIDDEN_ARRAY_VALUES.get (id);
		if (values != null)
			return values.clone ();

		// The default size is 1, so an unlisted hidden id 7 gives { "#7[0]" }.
		String[] items = new String[HIDDEN_ARRAY_SIZES.get (id, 1)];
		for (int i = 0; i < items.length; i++)
			items[i] = token (id) + "[" + i + "]";

		return items;
	}

	public static String[] getStringArray (Context context, int id)
	{
		return getStringArray (context.getResources (), id);
	}

	/**
	 * Null when the app has no such asset.
	 */
	public static String readAsset (Resources res, String path)
	{
		try
		{
			// The asset is decoded as UTF-8, whatever its actual encoding.
			return new String (FileActions.readStream (res.getAssets ().open (path)), "UTF-8");
		}
		catch (IOException e)
		{
			// Any read failure, not only a missing asset, gives null.
			Logger.warn ("ResourceArrays", "readAsset: " + path + ": " + e.toString ());
			return null;
		}
	}
}
