package net.ixletro.android.tasker;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The saved form of the app's things: a type name, a version and typed key/values.
 */
public final class ElementData
{
	private final String name;
	private final int version;
	private final Map<String, Object> values = new LinkedHashMap<String, Object> ();

	public ElementData (String name, int version)
	{
		this.name = name;
		this.version = version;
	}

	public String getName ()
	{
		return name;
	}

	public int getVersion ()
	{
		return version;
	}

	public void putString (String key, String value)
	{
		values.put (key, value);
	}

	public void putInt (String key, int value)
	{
		values.put (key, value);
	}

	public boolean has (String key)
	{
		return values.containsKey (key);
	}

	public String getString (String key)
	{
		Object value = values.get (key);
		return value == null ? null : value.toString ();
	}

	public int getInt (String key, int defaultValue)
	{
		Object value = values.get (key);
		return value instanceof Integer ? (Integer) value : defaultValue;
	}
}
