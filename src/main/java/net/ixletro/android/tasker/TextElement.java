/*
 * Scene element showing read-only text: parameter 0 holds its name and 1 the raw text, whose
 * variables are resolved against the parent's each time it reaches a TextView, in setText or
 * configureView.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

/**
 * A text in a scene, its variables resolved when shown.
 */
public final class TextElement extends BaseElement implements ElementContract
{
	private static final int PI_TEXT = 1;

	protected static final ElementDefinition definition = new ElementDefinition (2,
		1, 0x4e9, "sename:1", 0,
		1, -1, "t:3:?", 0);

	public TextElement (String name, String text)
	{
		super (ElementKind.TEXT);
		setParam (0, name);
		setParam (PI_TEXT, text);
	}

	public TextElement (ElementData data)
	{
		super (ElementKind.TEXT, data, "TextElement", 1);
	}

	/**
	 * The ways new text can be put in an element, by their names.
	 */
	public static String[] getModeLabels (Resources res)
	{
		// A clone, so a caller can change the array without changing the shared names.
		return ElementTextSpecs.positionNames.clone ();
	}

	public void setText (String text)
	{
		setParam (PI_TEXT, text);
		// Without a view the text is only stored until configureView shows it.
		if (hasView ())
			((TextView) getElementView ()).setText (VariableResolver.resolve (getElementView ().getContext (), text, getParentVars ()));
	}

	@Override
	public View createView (Context context, int forceTheme)
	{
		return new TextView (context);
	}

	@Override
	public void configureView (Context context, ViewHolder vh, int forceTheme)
	{
		((TextView) getElementView ()).setText (VariableResolver.resolve (context, getStringParam (PI_TEXT), getParentVars ()));
	}

	@Override
	public String getValueText (Context context)
	{
		// The stored text with variables unresolved, not what the view shows.
		return getStringParam (PI_TEXT);
	}

	@Override
	public BaseElement copy (boolean copyId)
	{
		return new TextElement (toData (0));
	}

	@Override
	protected ElementDefinition getDefinition ()
	{
		return definition;
	}
}
