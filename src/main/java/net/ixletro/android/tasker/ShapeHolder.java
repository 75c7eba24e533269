/*
 * Holds a shape element's paint style, description, icon, content and exclusivity as plain get and
 * set pairs, starting at Fill, empty texts and 0. getStyleNames reads the style labels from a
 * resource array.
 */
package net.ixletro.android.tasker;

import android.content.res.Resources;

/**
 * The visual state of a shape element.
 */
public abstract class ShapeHolder
{
	private ShapeStyle style = ShapeStyle.Fill;
	/**
	 * The setters store whatever they are given without checks, so null can replace these empty
	 * defaults.
	 */
	private String description = "", icon = "", content = "";
	private int exclusivity = 0;

	public static String[] getStyleNames (Resources res)
	{
		return res.getStringArray (R.array.shape_styles);
	}

	public ShapeStyle getStyle ()
	{
		return style;
	}

	public void setStyle (ShapeStyle style)
	{
		this.style = style;
	}

	public String getDescription ()
	{
		return description;
	}

	public void setDescription (String description)
	{
		this.description = description;
	}

	public String getIcon ()
	{
		return icon;
	}

	public void setIcon (String icon)
	{
		this.icon = icon;
	}

	public String getContent ()
	{
		return content;
	}

	public void setContent (String content)
	{
		this.content = content;
	}

	public int getExclusivity ()
	{
		return exclusivity;
	}

	public void setExclusivity (int exclusivity)
	{
		this.exclusivity = exclusivity;
	}
}
