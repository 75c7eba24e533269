package net.ixletro.android.tasker;

/**
 * Names of Java classes as the Java function action writes them: a class spec is a class name
 * with an optional suffix after a space; classes of java.lang go by their simple names, as in
 * Java source.
 */
public final class ClassNames
{
	private static final String LANG = "java.lang.";

	/**
	 * The simple name of a top-level class of java.lang; null for any other class.
	 */
	public static String getAlias (String className)
	{
		String rest = className.startsWith (LANG) ? className.substring (LANG.length ()) : null;
		// java.lang.String gives String. java.lang.Thread$State and java.lang.reflect.Method give
		// null, as nested or in a subpackage.
		return rest != null && rest.indexOf ('.') < 0 && rest.indexOf ('$') < 0 ? rest : null;
	}

	/**
	 * The class part and the suffix (empty where there is none).
	 */
	public static String[] splitSpec (String spec)
	{
		String trimmed = spec.trim ();
		int space = trimmed.indexOf (' ');
		// " java.lang.String  x " gives {"java.lang.String", "x"}. Spaces inside the suffix are
		// kept.
		return space < 0 ? new String[]{ trimmed, "" } : new String[]{ trimmed.substring (0, space), trimmed.substring (space + 1).trim () };
	}

	public static String getClassPart (String spec)
	{
		return splitSpec (spec)[0];
	}

	/**
	 * The name the reference gives a class: a nested class after its outer one and a dot.
	 */
	public static String getApiName (String className)
	{
		// java.util.Map$Entry gives java.util.Map.Entry.
		return className.replace ('$', '.');
	}

	/**
	 * The page of the reference for the class: its package as folders, then the class.
	 */
	public static String getDocPage (String apiName)
	{
		StringBuilder page = new StringBuilder ("reference/");
		String[] parts = apiName.split ("\\.");
		for (int i = 0; i < parts.length; i++)
		{
			// A part starting with a capital is a class, so what follows it joins with a dot.
			// android.app.AlertDialog.Builder gives
			// reference/android/app/AlertDialog.Builder.html.
			boolean isClass = Character.isUpperCase (parts[i].charAt (0));
			page.append (parts[i]).append (i == parts.length - 1 ? ".html" : isClass ? "." : "/");
		}
		return page.toString ();
	}
}
