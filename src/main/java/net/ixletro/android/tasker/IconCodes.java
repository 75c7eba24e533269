package net.ixletro.android.tasker;

/**
 * Codes of the notification icon.
 */
public final class IconCodes
{
	/**
	 * The code of an older version in this one: the codes have not changed.
	 */
	public static int migrate (int code)
	{
		return code;
	}
}
