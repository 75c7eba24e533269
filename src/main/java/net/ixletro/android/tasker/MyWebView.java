package net.ixletro.android.tasker;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The setup every web view of the app shares: pages stay in the view.
 */
public final class MyWebView
{
	public static void prepare (WebView webView)
	{
		// A plain WebViewClient loads the links a page follows in this view instead of handing
		// them to another app.
		webView.setWebViewClient (new WebViewClient ());
	}
}
