/*
 * Scene element for an editable text field: parameter 0 holds the name, 1 the raw text and 2 the
 * InputKind ordinal, all applied to an EditText in configureView. Variables are resolved only when
 * text goes onto the view, and getValueText returns what the user typed once a view exists.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

/**
 * A text field in a scene, taking the kind of input its input type asks for.
 */
public final class TextEditElement extends BaseElement implements ElementContract
{
	private static final int PI_TEXT = 1;
	/**
	 * Saved as the enum's ordinal, so reordering InputKind changes what saved elements mean.
	 */
	private static final int PI_INPUT = 2;

	protected static final ElementDefinition definition = new ElementDefinition (3,
		1, 0x4e9, "sename:1", 0,
		1, -1, "t:1:?", 0,
		0, -1, "", 0);

	/**
	 * Read only in configureView, so a later call takes effect when the view is next configured.
	 */
	private boolean selectAll = false;

	public TextEditElement (String name)
	{
		super (ElementKind.TEXTEDIT);
		setParam (0, name);
	}

	public TextEditElement (ElementData data)
	{
		super (ElementKind.TEXTEDIT, data, "TextEditElement", 1);
	}

	public void setText (String text)
	{
		setParam (PI_TEXT, text);
		if (hasView ())
			((EditText) getElementView ()).setText (VariableResolver.resolve (getElementView ().getContext (), text, getParentVars ()));
	}

	public void setInputType (InputKind kind)
	{
		setParam (PI_INPUT, kind.ordinal ());
	}

	public InputKind getInputKind ()
	{
		return InputKind.values ()[getIntParam (PI_INPUT)];
	}

	/**
	 * The text shows selected, so that typing replaces it.
	 */
	public void selectAll ()
	{
		selectAll = true;
	}

	@Override
	public View createView (Context context, int forceTheme)
	{
		return new EditText (context);
	}

	@Override
	public void configureView (Context context, ViewHolder vh, int forceTheme)
	{
		EditText et = (EditText) getElementView ();
		et.setInputType (ActionSpecs.getInputTypeFlags (getInputKind ()));
		et.setText (VariableResolver.resolve (context, getStringParam (PI_TEXT), getParentVars ()));
		if (selectAll)
			et.selectAll ();
	}

	@Override
	public String getValueText (Context context)
	{
		return hasView () ? ((EditText) getElementView ()).getText ().toString () : getStringParam (PI_TEXT);
	}

	@Override
	public BaseElement copy (boolean copyId)
	{
		// Rebuilt from saved data, so the copy starts with selectAll false.
		return new TextEditElement (toData (0));
	}

	@Override
	protected ElementDefinition getDefinition ()
	{
		return definition;
	}
}
