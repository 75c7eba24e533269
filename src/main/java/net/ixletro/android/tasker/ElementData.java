/*
 * Keeps a named, versioned set of typed values and writes and reads whole lists of them as an XML
 * data file. writeFile emits each item as a tag named after its type, with a v attribute and one
 * child per value, tagged i for an Integer and s otherwise; readFile rebuilds items by tag depth,
 * depth 2 being an item and deeper tags its values. Callers fill items with the put methods and
 * read them with the getters, checkType confirming the type first.
 */
package net.ixletro.android.tasker;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The saved form of the app's things: a type name, a version and typed key/values. A data file
 * holds a list of them as XML: {@code <data><Time v="1"><i k="fh">8</i><s k="fromvar">%A</s></Time></data>}.
 */
public final class ElementData
{
	private static final String ROOT = "data", INT = "i", STRING = "s", KEY = "k", VERSION = "v";

	private final String name;
	private final int version;
	/**
	 * Insertion order is kept, so a file lists values as they were put; putting a key again
	 * replaces its value in its old place.
	 */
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

	/**
	 * Loading data of another type is a fault of the caller.
	 */
	public void checkType (String typeName)
	{
		if (!name.equals (typeName))
			throw new IllegalArgumentException ("expected " + typeName + ", have " + name);
	}

	public void putString (String key, String value)
	{
		values.put (key, value);
	}

	public void putInt (String key, int value)
	{
		values.put (key, value);
	}

	public boolean hasKey (String key)
	{
		return values.containsKey (key);
	}

	public String getString (String key)
	{
		Object value = values.get (key);
		// Any stored value comes back as text, so an int put as 8 reads as "8".
		return value == null ? null : value.toString ();
	}

	public int getInt (String key)
	{
		return getInt (key, 0);
	}

	public int getInt (String key, int defaultValue)
	{
		Object value = values.get (key);
		// A value stored as text gives the default even when it is digits, since only i tags are
		// read back as Integer.
		return value instanceof Integer ? (Integer) value : defaultValue;
	}

	public static void writeFile (File file, List<ElementData> items) throws IOException
	{
		OutputStream out = new FileOutputStream (file);
		try
		{
			XmlSerializer xml = Xml.newSerializer ();
			xml.setOutput (out, "UTF-8");
			xml.startDocument ("UTF-8", true);
			xml.startTag (null, ROOT);
			for (ElementData item : items)
			{
				xml.startTag (null, item.name);
				xml.attribute (null, VERSION, String.valueOf (item.version));
				for (Map.Entry<String, Object> e : item.values.entrySet ())
				{
					String tag = e.getValue () instanceof Integer ? INT : STRING;
					// Each value becomes a child such as <i k="fh">8</i>, its text written with
					// String.valueOf.
					xml.startTag (null, tag).attribute (null, KEY, e.getKey ()).text (String.valueOf (e.getValue ())).endTag (null, tag);
				}
				xml.endTag (null, item.name);
			}
			xml.endTag (null, ROOT);
			xml.endDocument ();
		}
		finally
		{
			// The stream is closed even when writing throws; on success endDocument has already
			// flushed the output.
			out.close ();
		}
	}

	/**
	 * An empty list when the file does not exist yet.
	 */
	public static List<ElementData> readFile (File file) throws IOException
	{
		List<ElementData> items = new ArrayList<ElementData> ();
		if (!file.exists ())
			return items;

		InputStream in = new FileInputStream (file);
		try
		{
			XmlPullParser xml = Xml.newPullParser ();
			xml.setInput (in, "UTF-8");
			ElementData item = null;
			for (int ev = xml.next (); ev != XmlPullParser.END_DOCUMENT; ev = xml.next ())
			{
				// Only start tags are handled, and the root data tag at depth 1 is skipped.
				if (ev != XmlPullParser.START_TAG || xml.getDepth () == 1)
					continue;
				if (xml.getDepth () == 2)
				{
					// A missing v attribute makes parseInt throw, which reaches the caller as the
					// IOException below.
					item = new ElementData (xml.getName (), Integer.parseInt (xml.getAttributeValue (null, VERSION)));
					items.add (item);
				}
				else
				{
					boolean isInt = INT.equals (xml.getName ());
					String key = xml.getAttributeValue (null, KEY);
					// nextText moves to the value's end tag, so the loop does not meet its text as
					// a separate event.
					String text = xml.nextText ();
					if (isInt)
						item.putInt (key, Integer.parseInt (text));
					else
						item.putString (key, text);
				}
			}
		}
		catch (Exception e)
		{
			// Parser and number errors are all wrapped, so callers handle a single IOException
			// that names the file.
			throw new IOException ("bad data file " + file, e);
		}
		finally
		{
			in.close ();
		}

		return items;
	}
}
