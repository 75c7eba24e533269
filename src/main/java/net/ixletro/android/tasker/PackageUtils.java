/*
 * Answers install questions by asking the PackageManager for a package's info with no flags,
 * treating NameNotFoundException as not installed. Each check builds on that one lookup.
 */
package net.ixletro.android.tasker;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;

/**
 * Installed packages.
 */
public final class PackageUtils
{
	private static PackageInfo getInfo (PackageManager pm, String pkg)
	{
		try
		{
			return pm.getPackageInfo (pkg, 0);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return null;
		}
	}

	public static boolean isInstalled (PackageManager pm, String pkg)
	{
		return getInfo (pm, pkg) != null;
	}

	public static boolean anyInstalled (PackageManager pm, String[] pkgs)
	{
		return anyInstalledIndex (pm, pkgs) != -1;
	}

	/**
	 * The index of the first installed package, or -1.
	 */
	public static int anyInstalledIndex (PackageManager pm, String[] pkgs)
	{
		// Array order sets the priority: {a, b} with only b installed gives 1, and an empty array
		// gives -1.
		for (int i = 0; i < pkgs.length; i++)
			if (isInstalled (pm, pkgs[i]))
				return i;
		return -1;
	}

	public static boolean hasVersionAtLeast (PackageManager pm, String pkg, int versionCode)
	{
		PackageInfo info = getInfo (pm, pkg);
		// A package that is not installed fails whatever version is asked for.
		return info != null && info.versionCode >= versionCode;
	}

	/**
	 * The lists of packages have no labels in this build.
	 */
	public static String[] getListLabels (Resources res)
	{
		return new String[0];
	}
}
