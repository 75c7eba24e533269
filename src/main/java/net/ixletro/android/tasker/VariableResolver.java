package net.ixletro.android.tasker;

import android.content.Context;
import android.os.Bundle;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Variables in text: a reference is % and a name of letters, digits and underscores that starts
 * with a letter, such as %new_val. A name that is all lower case is local to a task or scene; any
 * other is global, kept in the app's variables file, and one all in upper case is built in.
 */
public final class VariableResolver
{
	static final Pattern VARIABLE = Pattern.compile ("%[A-Za-z][A-Za-z0-9_]*");

	/**
	 * Replaces each variable that vars holds (keys with their %), or that is a global with a value,
	 * by its value; others stay as they are.
	 */
	public static String resolve (Context context, String text, Bundle vars)
	{
		if (text == null)
			return text;

		Matcher m = VARIABLE.matcher (text);
		StringBuffer sb = new StringBuffer ();
		while (m.find ())
		{
			Object value = vars == null ? null : vars.get (m.group ());
			if (value == null && !isLocal (m.group ()))
				value = getValue (context, m.group ());
			m.appendReplacement (sb, Matcher.quoteReplacement (value == null ? m.group () : value.toString ()));
		}
		m.appendTail (sb);

		return sb.toString ();
	}

	static boolean isLocal (String name)
	{
		return name.equals (name.toLowerCase ());
	}

	static boolean isBuiltIn (String name)
	{
		return name.equals (name.toUpperCase ());
	}

	/**
	 * The value of a global variable, or null.
	 */
	public static String getValue (Context context, String name)
	{
		return context.getSharedPreferences (PrefFiles.VARIABLES, Context.MODE_PRIVATE).getString (name, null);
	}

	/**
	 * Adds the names of the variables that text refers to, with recursive also those nested in an
	 * array index, as %i in %arr(%i); built-in and local names only when asked.
	 */
	public static void collectNames (String text, boolean recursive, Set names, boolean builtIns, boolean includeLocals)
	{
		Matcher m = VARIABLE.matcher (text);
		while (m.find ())
		{
			String before = text.substring (0, m.start ());
			boolean nested = before.length () - before.replace ("(", "").length () > before.length () - before.replace (")", "").length ();
			String name = m.group ();
			if ((recursive || !nested) && (builtIns || !isBuiltIn (name)) && (includeLocals || !isLocal (name)))
				names.add (name);
		}
	}

	public static boolean references (String text, String varName, boolean recursive)
	{
		Set<String> names = new HashSet<String> ();
		collectNames (text, recursive, names, true, true);
		return names.contains (varName);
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
