package net.ixletro.android.tasker;

import android.content.Context;
import android.os.Bundle;

/**
 * A param of an element. Its value is kept as text, so that a number may be given as a variable.
 */
public final class ElementParam
{
	private String value;
	private IconHolder icon = null;

	ElementParam (String value)
	{
		this.value = value;
	}

	void set (String value)
	{
		// Null is stored as empty text, and the cached icon is dropped so getIcon rebuilds it.
		this.value = value == null ? "" : value;
		icon = null;
	}

	public String getString ()
	{
		return value;
	}

	public int getInt ()
	{
		Integer i = StringUtils.toInteger (value);
		// Text that is no integer, such as an unresolved variable, reads as 0.
		return i == null ? 0 : i;
	}

	public boolean getBool ()
	{
		// Only "true", in any case, reads as true.
		return Boolean.parseBoolean (value);
	}

	public IconHolder getIcon ()
	{
		// Built once and cached until the next set.
		if (icon == null)
			icon = new IconHolder (value);
		return icon;
	}

	/**
	 * The value with its variables resolved, as a number; Integer.MAX_VALUE when that is no
	 * number.
	 */
	public int resolveInt (Context context, Bundle vars)
	{
		Integer i = StringUtils.toInteger (VariableResolver.resolve (context, value, vars));
		// MAX_VALUE rather than 0, so a failed read can be told from a real 0.
		return i == null ? Integer.MAX_VALUE : i;
	}
}
