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
	/**
	 * The % is part of every match, so Bundle keys carry it too. A digit or underscore right after
	 * % is no variable: %1 and %_a are left alone.
	 */
	static final Pattern VARIABLE = Pattern.compile ("%[A-Za-z][A-Za-z0-9_]*");

	/**
	 * Replaces each variable that vars holds (keys with their %), or that is a global with a value,
	 * by its value; others stay as they are.
	 */
	public static String resolve (Context context, String text, Bundle vars)
	{
		// Null text comes back as null, not as an empty string.
		if (text == null)
			return text;

		Matcher m = VARIABLE.matcher (text);
		StringBuffer sb = new StringBuffer ();
		while (m.find ())
		{
			// A value in vars wins, even for a global name, and hides the stored global.
			Object value = vars == null ? null : vars.get (m.group ());
			// Lower-case names are never looked up as globals. A name found nowhere is written
			// back unchanged.
			if (value == null && !isLocal (m.group ()))
				value = getGlobalValue (context, m.group ());
			// quoteReplacement keeps a $ or \ in a value literal; appendReplacement would
			// otherwise read them as group references.
			m.appendReplacement (sb, Matcher.quoteReplacement (value == null ? m.group () : value.toString ()));
		}
		m.appendTail (sb);

		return sb.toString ();
	}

	/**
	 * The lazy name leaves every trailing digit to the index: %arr12 is %arr and 12, %a1b2 is %a1b
	 * and 2, and %a1 is %a and 1.
	 */
	private static final Pattern ARRAY_ELEMENT = Pattern.compile ("(%[A-Za-z][A-Za-z0-9_]*?)([0-9]+)");
	/**
	 * The index runs to the last closing parenthesis, so it may hold parentheses of its own.
	 */
	private static final Pattern REFERENCE = Pattern.compile ("(%[A-Za-z][A-Za-z0-9_]*)\\((.+)\\)");

	/**
	 * The name that scripts know a variable by: without its %.
	 */
	public static String toJsName (String name)
	{
		return name.startsWith ("%") ? name.substring (1) : name;
	}

	public static boolean isValidName (String name)
	{
		// The whole string must be one name: "%a b" and "x%a" fail.
		return VARIABLE.matcher (name).matches ();
	}

	/**
	 * A name, or an array element given by a reference such as %arr(2) or %arr(%i).
	 */
	public static boolean isNameOrReference (String name)
	{
		return isValidName (name) || REFERENCE.matcher (name).matches ();
	}

	/**
	 * An element of an array: a name ending in its index, as %arr12.
	 */
	public static boolean isArrayElement (String name)
	{
		return ARRAY_ELEMENT.matcher (name).matches ();
	}

	public static String getArrayBaseName (String name)
	{
		Matcher m = ARRAY_ELEMENT.matcher (name);
		return m.matches () ? m.group (1) : name;
	}

	/**
	 * The name a reference stands for, its index resolved against the variables: %arr(%i) with %i
	 * 2 is %arr2.
	 */
	public static String resolveLocalName (Context context, String name, Bundle vars, String tag)
	{
		Matcher m = REFERENCE.matcher (name);
		if (!m.matches ())
			return name;
		String index = resolve (context, m.group (2), vars);
		// A non-integer index is only logged. The name is still built from it, so %arr(x) gives
		// %arrx.
		if (StringUtils.toInteger (index) == null)
			Logger.warn (tag, name + ": bad index " + index);
		return m.group (1) + index.trim ();
	}

	/**
	 * Empty where the variables do not hold it.
	 */
	public static String getLocalValue (Context context, String name, Bundle vars)
	{
		// Bundle.getString also gives null for a value that is not a string, so such a value reads
		// as empty.
		String value = vars == null ? null : vars.getString (name);
		return value == null ? "" : value;
	}

	public static void setGlobalValue (Context context, String name, String value, String tag)
	{
		Logger.log (tag, name + " = " + value);
		// commit writes before it returns, so a getGlobalValue right after sees the new value.
		context.getSharedPreferences (PrefFiles.VARIABLES, Context.MODE_PRIVATE).edit ().putString (name, value).commit ();
	}

	/**
	 * The caller of a task, in its local %caller.
	 */
	public static void storeCaller (String caller, Bundle vars)
	{
		// vars must not be null.
		vars.putString ("%caller", caller);
	}

	/**
	 * The variables a task hands to one it starts: a copy of its locals.
	 */
	public static Bundle extractChildVars (Bundle vars)
	{
		// The child gets its own map, so its puts leave the parent's locals alone.
		return vars == null ? new Bundle () : new Bundle (vars);
	}

	/**
	 * A built-in variable, of the app's hidden table, as a neutral name made from its number.
	 */
	public static String getBuiltinName (int index)
	{
		// getBuiltinName(3) gives %#3. # can never follow % in VARIABLE, so the text scanners
		// never find such a name.
		return "%#" + index;
	}

	/**
	 * The names (with their %) that the pattern finds in the text.
	 */
	public static Set<String> scanForVars (Pattern pattern, String text, boolean builtIns)
	{
		Set<String> names = new HashSet<String> ();
		scanForVars (pattern, text, names, builtIns, true);
		return names;
	}

	public static void scanForVars (Pattern pattern, String text, Set names, boolean builtIns, boolean includeLocals)
	{
		Matcher m = pattern.matcher (text);
		while (m.find ())
		{
			// The pattern may match without the %, but the set always holds names with it.
			String name = m.group ().startsWith ("%") ? m.group () : "%" + m.group ();
			if ((builtIns || !isBuiltIn (name)) && (includeLocals || !isLocal (name)))
				names.add (name);
		}
	}

	public static boolean isLocal (String name)
	{
		// Digits and underscores have no case, so %a_1 is local. A name starts with a letter, so
		// it is never both local and built in.
		return name.equals (name.toLowerCase ());
	}

	static boolean isBuiltIn (String name)
	{
		return name.equals (name.toUpperCase ());
	}

	/**
	 * The value of a global variable, or null.
	 */
	public static String getGlobalValue (Context context, String name)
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
			// Nested means more ( than ) before the match. In %arr(%i), one ( comes before %i, so
			// %i is nested and %arr is not.
			boolean nested = before.length () - before.replace ("(", "").length () > before.length () - before.replace (")", "").length ();
			String name = m.group ();
			if ((recursive || !nested) && (builtIns || !isBuiltIn (name)) && (includeLocals || !isLocal (name)))
				names.add (name);
		}
	}

	public static boolean references (String text, String varName, boolean recursive)
	{
		Set<String> names = new HashSet<String> ();
		// All kinds of name are collected, so a built-in or local name is found as well.
		collectNames (text, recursive, names, true, true);
		return names.contains (varName);
	}

	public static boolean hasVariable (String text)
	{
		// Null text has no variables.
		return text != null && VARIABLE.matcher (text).find ();
	}

	/**
	 * Whether the text contains the filter, ignoring case when asked.
	 */
	public static boolean matches (String text, String filter, boolean ignoreCase)
	{
		if (text == null || filter == null)
			return false;

		// An empty filter matches any non-null text.
		return ignoreCase ? text.toLowerCase ().contains (filter.toLowerCase ()) : text.contains (filter);
	}
}
