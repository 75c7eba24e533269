/*
 * A scene element that shows a web view, keeping its mode, content and stretch flag in the base
 * element's numbered parameter slots, with slot 0 holding the name. createView makes a bare
 * WebView, and configureView then fills it in: it reads the stretch flag into the view's settings,
 * resolves variables in the content against the parent's variables, and loads the result as inline
 * HTML or as an address by the mode. configureView casts getElementView to WebView, so it needs a
 * view made by createView.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.webkit.WebView;

/**
 * A web view in a scene: its content is an address, or HTML given directly, and it may stretch
 * the page to its width.
 */
public final class WebElement extends BaseElement implements ElementContract
{
	/**
	 * Slot indexes for getParam and setParam; slot 0 is the name, set by the name constructor.
	 */
	private static final int PI_MODE = 1;
	private static final int PI_CONTENT = 2;
	private static final int PI_STRETCH = 3;

	protected static final ElementDefinition definition = new ElementDefinition (4,
		1, 0x4e9, "sename:1", 0,
		0, -1, "", 0,
		1, -1, "t:3:?", 0,
		3, -1, "", 0);

	public WebElement (String name)
	{
		super (ElementKind.WEB);
		setParam (0, name);
	}

	public WebElement (ElementData data)
	{
		super (ElementKind.WEB, data, "WebElement", 1);
	}

	/**
	 * The web controls have no labels in this build.
	 */
	public static String[] getControlLabels (Resources res)
	{
		return new String[0];
	}

	public void setMode (WebMode mode)
	{
		// The mode is stored as its ordinal, and getMode maps it back by position, so reordering
		// WebMode's constants changes the meaning of stored elements.
		setParam (PI_MODE, mode.ordinal ());
	}

	public WebMode getMode ()
	{
		return WebMode.values ()[getIntParam (PI_MODE)];
	}

	public void setContent (String content)
	{
		setParam (PI_CONTENT, content);
	}

	public void setStretch (boolean stretch)
	{
		// Stored as the text "true" or "false".
		setParam (PI_STRETCH, String.valueOf (stretch));
	}

	@Override
	public View createView (Context context, int forceTheme)
	{
		return new WebView (context);
	}

	@Override
	public void configureView (Context context, ViewHolder vh, int forceTheme)
	{
		WebView wv = (WebView) getElementView ();
		// Both settings follow the one flag: set, the page is laid out at its own width and zoomed
		// out to fit the view.
		wv.getSettings ().setLoadWithOverviewMode (getBoolParam (PI_STRETCH));
		wv.getSettings ().setUseWideViewPort (getBoolParam (PI_STRETCH));
		// Resolved on each configure: a content of %site with %site set in the parent's variables
		// loads that value; a variable with no value stays as written.
		String content = VariableResolver.resolve (context, getStringParam (PI_CONTENT), getParentVars ());
		// Direct content is loaded with no base URL, so relative links in it have nothing to
		// resolve against; URI mode loads the content as an address.
		if (getMode () == WebMode.Direct)
			wv.loadDataWithBaseURL (null, content, "text/html", "UTF-8", null);
		else
			wv.loadUrl (content);
	}

	@Override
	public String getValueText (Context context)
	{
		return getStringParam (PI_CONTENT);
	}

	@Override
	public BaseElement copy (boolean copyId)
	{
		return new WebElement (toData (0));
	}

	@Override
	protected ElementDefinition getDefinition ()
	{
		return definition;
	}
}
