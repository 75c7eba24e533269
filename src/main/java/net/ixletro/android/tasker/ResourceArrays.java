package net.ixletro.android.tasker;

import android.content.Context;
import android.content.res.Resources;

/**
 * Resolves string references. An R id (one with a package byte) is read from the resources; a
 * small number from the app's hidden string table shows as a neutral token made from it, such as
 * "#1689".
 */
public final class ResourceArrays
{
	private static boolean isResourceId (int id)
	{
		return (id & 0xff000000) != 0;
	}

	private static String token (int id)
	{
		return "#" + id;
	}

	public static String getString (Resources res, int id, Object... fmtArgs)
	{
		if (!isResourceId (id))
			return token (id);

		return StringUtils.isEmpty (fmtArgs) ? res.getString (id) : res.getString (id, fmtArgs);
	}

	public static String getString (Context context, int id, Object... fmtArgs)
	{
		return getString (context.getResources (), id, fmtArgs);
	}

	public static String[] getStrings (Resources res, int[] ids)
	{
		String[] strings = new String[ids.length];

		for (int i = 0; i < ids.length; i++)
			strings[i] = getString (res, ids[i]);

		return strings;
	}
}
