package net.ixletro.android.tasker;

/**
 * A row of one of the app's catalogues: its code and the category it is listed under.
 */
public abstract class Spec
{
	public final int code;
	public final int category;

	protected Spec (int code, int category)
	{
		this.code = code;
		this.category = category;
	}

	/**
	 * The row's key in words, as battery level for battery_level; null without a key.
	 */
	static String describe (String key)
	{
		// Case and other characters are kept; only underscores become spaces.
		return key == null ? null : key.replace ('_', ' ');
	}
}
