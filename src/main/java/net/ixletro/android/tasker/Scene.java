package net.ixletro.android.tasker;

import android.content.res.Resources;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * A scene: the container that the elements live in, with a size in each orientation, a
 * background colour and its own variables.
 */
public final class Scene
{
	private final String name;
	private int renderFlags = 0;
	/**
	 * One width and height per orientation, indexed by ordinal: [o][0] is the width and [o][1] the
	 * height.
	 */
	private final int[][] size = new int[Orientation.values ().length][2];
	private String background = null;
	private final List<BaseElement> elements = new ArrayList<BaseElement> ();
	private final Bundle variables = new Bundle ();

	public Scene (String name)
	{
		this.name = name;
	}

	public Scene (String name, int width, int height)
	{
		this (name);
		// Every orientation starts with the same size.
		for (int[] s : size)
		{
			s[0] = width;
			s[1] = height;
		}
	}

	public String getName ()
	{
		return name;
	}

	/**
	 * Flags that the scene's elements render their images with; none is set yet.
	 */
	public int getRenderFlags ()
	{
		return renderFlags;
	}

	public int getWidth ()
	{
		// The width is always read from portrait; only the height is kept per orientation.
		return size[Orientation.Port.ordinal ()][0];
	}

	public int getHeight (Orientation o)
	{
		return size[o.ordinal ()][1];
	}

	public void addElement (BaseElement element)
	{
		// Sets the back reference that element actions use to reach the scene through e.scene.
		element.scene = this;
		elements.add (element);
	}

	/**
	 * Null where the scene has no element of that name.
	 */
	public BaseElement getElement (String elementName)
	{
		for (BaseElement e : elements)
			if (elementName.equals (e.getName ()))
				return e;
		return null;
	}

	public List<BaseElement> getElements ()
	{
		// The live list, so changes made through it change the scene.
		return elements;
	}

	public boolean hasElement (String elementName)
	{
		return getElement (elementName) != null;
	}

	/**
	 * Sets the text of a text, button or text edit element; other elements have none.
	 */
	public void setElementText (String elementName, String text)
	{
		BaseElement e = getElement (elementName);
		// A name with no element gives null here, and then nothing changes.
		if (e instanceof TextElement)
			((TextElement) e).setText (text);
		else if (e instanceof ButtonElement)
			((ButtonElement) e).setText (text);
		else if (e instanceof TextEditElement)
			((TextEditElement) e).setText (text);
	}

	/**
	 * A colour spec, or empty for none.
	 */
	public void setBackground (String colour)
	{
		background = colour;
	}

	public String getBackground ()
	{
		return background;
	}

	/**
	 * The scene's height in that orientation fits its visible elements again.
	 */
	public void resetOrientation (Orientation o)
	{
		// The height starts at 0, so with no visible element it becomes 0. For example, bottoms of
		// 120 and 300 give 300.
		int bottom = 0;
		for (BaseElement e : elements)
			if (e.isVisible ())
				bottom = Math.max (bottom, e.getBottom (o));
		size[o.ordinal ()][1] = bottom;
	}

	public void setVariable (String varName, String value)
	{
		variables.putString (varName, value);
	}

	public Bundle getVariables ()
	{
		// The live bundle, which is handed to elements and tasks, so their writes land here.
		return variables;
	}

	/**
	 * The ways a scene can be shown, as a properties element's window labels.
	 */
	public static String[] getDisplayLabels (Resources res)
	{
		// One label per windowLabelIds entry, resolved through ResourceArrays, so a hidden id
		// shows as its token.
		return ResourceArrays.getStrings (res, PropertiesElement.windowLabelIds);
	}

	/**
	 * The scene animations have no labels in this build.
	 */
	public static String[] getAnimationLabels (Resources res)
	{
		return new String[0];
	}

	/**
	 * The scene tests have no labels in this build.
	 */
	public static String[] getTestLabels (Resources res)
	{
		return new String[0];
	}
}
