package net.ixletro.android.tasker;

import android.content.Context;

import java.io.File;
import java.io.IOException;

/**
 * A standalone app made from a project: its scripts are assets, under kid/js.
 */
public final class Kid
{
	public static boolean isKid (Context context)
	{
		try
		{
			String[] scripts = context.getAssets ().list ("kid/js");
			return scripts != null && scripts.length > 0;
		}
		catch (IOException e)
		{
			return false;
		}
	}

	/**
	 * A script's asset is named as its file.
	 */
	public static String getScriptAssetName (String path)
	{
		return new File (path).getName ();
	}
}
