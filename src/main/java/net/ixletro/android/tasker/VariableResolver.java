package net.ixletro.android.tasker;

import android.content.Context;
import android.os.Bundle;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Variables in text: a reference is % and a name of letters, digits and underscores that starts
 * with a letter, such as %new_val.
 */
public final class VariableResolver
{
	static final Pattern VARIABLE = Pattern.compile ("%[A-Za-z][A-Za-z0-9_]*");

	/**
	 * Replaces each variable that vars holds (keys with their %) by its value; others stay as they
	 * are.
	 */
	public static String resolve (Context context, String text, Bundle vars)
	{
		if (text == null || vars == null)
			return text;

		Matcher m = VARIABLE.matcher (text);
		StringBuffer sb = new StringBuffer ();
		while (m.find ())
		{
			Object value = vars.get (m.group ());
			m.appendReplacement (sb, Matcher.quoteReplacement (value == null ? m.group () : value.toString ()));
		}
		m.appendTail (sb);

		return sb.toString ();
	}

	public static boolean hasVariable (String text)
	{
		return text != null && VARIABLE.matcher (text).find ();
	}

	/**
	 * Whether the text contains the filter, ignoring case when asked.
	 */
	public static boolean matches (String text, String filter, boolean ignoreCase)
	{
		if (text == null || filter == null)
			return false;

		return ignoreCase ? text.toLowerCase ().contains (filter.toLowerCase ()) : text.contains (filter);
	}
}
