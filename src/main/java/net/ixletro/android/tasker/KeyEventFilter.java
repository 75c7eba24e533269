package net.ixletro.android.tasker;

/**
 * The spec of a Key event: the keys it is limited to ("/"-separated names, with or without
 * KEYCODE_, any case) and whether a matching key is consumed.
 */
public final class KeyEventFilter
{
	private final String keyList;
	private final boolean consume;

	public KeyEventFilter (String keyList, boolean consume)
	{
		this.keyList = keyList;
		this.consume = consume;
	}

	public boolean hasKeyList ()
	{
		return keyList != null && keyList.length () > 0;
	}

	public String getKeyList ()
	{
		return keyList;
	}

	public boolean consumesKey ()
	{
		return consume;
	}
}
