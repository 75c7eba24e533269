/*
 * Keeps a scene button's params by index and turns them into an Android Button: createView makes a
 * bare Button, configureView then sets its text, size, colours and icon from the params, resolving
 * variables against the parent's variables, and attachListeners hands clicks to the shared
 * base-class binding. The definition table gives each index its type and spec, so index 0 is the
 * name and 1 to 7 match the PI_ constants.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;

/**
 * A button in a scene: its text (which may be hidden), text and background colours, text size,
 * and an icon aligned beside the text.
 */
public final class ButtonElement extends BaseElement implements ElementContract
{
	private static final int PI_TEXT = 1;
	private static final int PI_TEXT_COLOUR = 2;
	private static final int PI_BACK_COLOUR = 3;
	private static final int PI_TEXT_SIZE = 4;
	private static final int PI_HIDE_TEXT = 5;
	private static final int PI_ICON_ALIGN = 6;
	private static final int PI_ICON = 7;

	/**
	 * Eight groups of four, one per param in index order; the text size spec 6:60:16 gives a
	 * default of 16, and hide text, being boolean, defaults to false.
	 */
	protected static final ElementDefinition definition = new ElementDefinition (8,
		1, 0x4e9, "sename:1", 0,
		1, -1, "t:1:?", 0,
		1, -1, "col:1:?", 0,
		1, -1, "col:1:?", 0,
		0, -1, "6:60:16", 0,
		3, -1, "", 0,
		0, -1, "", 0,
		4, -1, "", 0);

	private static final int[] featureIds = { 0x6ae, 0x43a };

	public ButtonElement (String name, String text)
	{
		super (ElementKind.BUTTON);
		setParam (0, name);
		setParam (PI_TEXT, text);
	}

	public ButtonElement (ElementData data)
	{
		super (ElementKind.BUTTON, data, "ButtonElement", 1);
	}

	public void setText (String text)
	{
		setParam (PI_TEXT, text);
		// Only a shown button with visible text is changed at once; otherwise the stored param is
		// what configureView reads when it next runs.
		if (hasView () && !getBoolParam (PI_HIDE_TEXT))
			((Button) getElementView ()).setText (VariableResolver.resolve (getElementView ().getContext (), text, getParentVars ()));
	}

	public void hideText ()
	{
		setParam (PI_HIDE_TEXT, "true");
	}

	public void setIconAlign (Alignment align)
	{
		setParam (PI_ICON_ALIGN, align.ordinal ());
	}

	/**
	 * Sets the icon param at that index, the button's icon being param 7.
	 */
	public void setIcon (int paramIndex, IconHolder icon)
	{
		setParam (paramIndex, icon.getRef ());
	}

	@Override
	public View createView (Context context, int forceTheme)
	{
		return new Button (context);
	}

	@Override
	public void configureView (Context context, ViewHolder vh, int forceTheme)
	{
		Button b = (Button) getElementView ();
		// Hidden text shows as an empty string, while the stored text stays in its param.
		b.setText (getBoolParam (PI_HIDE_TEXT) ? "" : VariableResolver.resolve (context, getStringParam (PI_TEXT), getParentVars ()));
		b.setTextSize (getIntParam (PI_TEXT_SIZE));
		String text = BaseElement.resolveParamValue (context, getStringParam (PI_TEXT_COLOUR), null, getParentVars ());
		// A colour that resolves to null leaves the Button's own colour in place.
		if (text != null)
			b.setTextColor (ColorUtils.parseColor (text));
		String back = BaseElement.resolveParamValue (context, getStringParam (PI_BACK_COLOUR), null, getParentVars ());
		if (back != null)
			b.setBackgroundColor (ColorUtils.parseColor (back));
		Drawable icon = getIconParam (PI_ICON).getDrawable (context);
		// The icon goes in the left slot, sized to its intrinsic bounds.
		b.setCompoundDrawablesWithIntrinsicBounds (icon, null, null, null);
	}

	@Override
	public void attachListeners (ElementCallback callback, ElementState state)
	{
		bindClickListeners (getElementView (), state, callback);
	}

	@Override
	public String getValueText (Context context)
	{
		// Gives the raw stored text, with variables unresolved, even when the text is hidden.
		return getStringParam (PI_TEXT);
	}

	@Override
	public BaseElement copy (boolean copyId)
	{
		// Copies by passing the saved data form back into the data constructor.
		return new ButtonElement (toData (0));
	}

	@Override
	public int[] getFeatureIds ()
	{
		return featureIds;
	}

	@Override
	protected ElementDefinition getDefinition ()
	{
		return definition;
	}
}
