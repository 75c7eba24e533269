package net.ixletro.android.tasker;

import android.os.Handler;
import android.os.Looper;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * Stand-in for the JavaScript engine of a WebView, which Robolectric's WebView lacks: a page
 * loaded with loadDataWithBaseURL has its inline scripts run by Rhino, in order, on a thread of
 * their own with a Looper (as the real JavaBridge thread), with the objects given to
 * addJavascriptInterface bound by their names. A script's error goes to the web chrome client as
 * an error console message, with its line in the page. Registered for the tests in
 * robolectric.properties.
 */
@Implements(WebView.class)
public class ShadowScriptWebView extends ShadowWebView
{
	private static final Pattern SCRIPT = Pattern.compile ("<script[^>]*>(.*?)</script>", Pattern.DOTALL);

	private final Map<String, Object> interfaces = new LinkedHashMap<String, Object> ();
	private volatile boolean stopped = false;

	@Implementation
	@Override
	protected void addJavascriptInterface (Object object, String name)
	{
		super.addJavascriptInterface (object, name);
		interfaces.put (name, object);
	}

	@Implementation
	@Override
	protected void removeJavascriptInterface (String name)
	{
		super.removeJavascriptInterface (name);
		interfaces.remove (name);
	}

	@Implementation
	protected void stopLoading ()
	{
		stopped = true;
	}

	@Implementation
	@Override
	protected void loadDataWithBaseURL (String baseUrl, final String data, String mimeType, String encoding, String historyUrl)
	{
		super.loadDataWithBaseURL (baseUrl, data, mimeType, encoding, historyUrl);
		final Map<String, Object> bound = new LinkedHashMap<String, Object> (interfaces);
		final WebChromeClient chrome = getWebChromeClient ();

		new Thread ("JavaBridge")
		{
			@Override
			public void run ()
			{
				Looper.prepare ();
				Context cx = Context.enter ();
				try
				{
					cx.setOptimizationLevel (-1);
					cx.getWrapFactory ().setJavaPrimitiveWrap (false);
					Scriptable scope = cx.initStandardObjects ();
					for (Map.Entry<String, Object> e : bound.entrySet ())
						ScriptableObject.putProperty (scope, e.getKey (), Context.javaToJS (e.getValue (), scope));

					Matcher m = SCRIPT.matcher (data);
					while (m.find () && !stopped)
					{
						int line = 1;
						for (int i = 0; i < m.start (1); i++)
							if (data.charAt (i) == '\n')
								line++;
						try
						{
							cx.evaluateString (scope, m.group (1), "page", line, null);
						}
						catch (RhinoException e)
						{
							report (chrome, "Uncaught " + e.details (), e.lineNumber ());
						}
					}
				}
				finally
				{
					Context.exit ();
				}
			}
		}.start ();
	}

	private void report (final WebChromeClient chrome, final String message, final int line)
	{
		if (chrome != null && !stopped)
			new Handler (Looper.getMainLooper ()).post (() ->
				chrome.onConsoleMessage (new ConsoleMessage (message, "page", line, ConsoleMessage.MessageLevel.ERROR)));
	}
}
