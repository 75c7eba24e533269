package net.ixletro.android.tasker;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * Base of the app's screens: the app's start-up, and the orientation and status bar the settings
 * ask for, before the screen's content is shown.
 */
public class MyActivity extends Activity
{
	@Override
	protected void onCreate (Bundle savedInstanceState)
	{
		// These run before super.onCreate, so they are in place before any subclass sets its
		// content.
		StringUtils.ensureInit ();
		Settings.applyOrientation (this);
		Settings.applyHideStatusBar (this);
		super.onCreate (savedInstanceState);
	}

	/**
	 * Takes a web view out of its layout and frees it.
	 */
	public static void destroyWebView (WebView webView)
	{
		// The view is taken out of its parent before it is destroyed.
		if (webView.getParent () instanceof ViewGroup)
			((ViewGroup) webView.getParent ()).removeView (webView);
		webView.destroy ();
	}
}
