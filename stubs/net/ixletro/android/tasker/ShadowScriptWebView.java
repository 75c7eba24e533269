package net.ixletro.android.tasker;

import android.os.Handler;
import android.os.Looper;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * Stand-in for the JavaScript engine of a WebView, which Robolectric's WebView lacks: a page
 * loaded with loadDataWithBaseURL has its inline scripts run by Rhino, in order, on a thread of
 * their own with a Looper (as the real JavaBridge thread), with the methods marked
 * JavascriptInterface of the objects given to addJavascriptInterface bound by their names. A
 * script's error goes to the web chrome client as an error console message, with its line in the
 * page. stopLoading ends a running script, as a destroyed web view does. Registered for the tests
 * in robolectric.properties.
 */
@Implements(WebView.class)
public class ShadowScriptWebView extends ShadowWebView
{
	/**
	 * Only inline script bodies run. A script's src is never fetched, unlike a real WebView.
	 */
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

		// Scripts and interface calls share one new thread per load. In Android the script runs
		// apart from the JavaBridge thread.
		new Thread ("JavaBridge")
		{
			@Override
			public void run ()
			{
				Looper.prepare ();
				Context cx = new ContextFactory ()
				{
					@Override
					protected void observeInstructionCount (Context cx, int count)
					{
						if (stopped)
							throw new ThreadDeath ();	// skips the script's finally blocks, ends the thread quietly
					}
				}.enterContext ();
				try
				{
					cx.setOptimizationLevel (-1);
					cx.setInstructionObserverThreshold (1);
					cx.getWrapFactory ().setJavaPrimitiveWrap (false);
					Scriptable scope = cx.initStandardObjects ();
					for (Map.Entry<String, Object> e : bound.entrySet ())
						ScriptableObject.putProperty (scope, e.getKey (), bridge (e.getValue ()));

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

	/**
	 * The object's methods marked JavascriptInterface, as functions of a script object.
	 */
	private static Scriptable bridge (final Object object)
	{
		NativeObject bridged = new NativeObject ();
		for (final Method m : object.getClass ().getMethods ())
			if (m.isAnnotationPresent (JavascriptInterface.class))
				bridged.put (m.getName (), bridged, new BaseFunction ()
				{
					@Override
					public Object call (Context cx, Scriptable scope, Scriptable thisObj, Object[] args)
					{
						Class<?>[] types = m.getParameterTypes ();
						Object[] in = new Object[types.length];
						for (int i = 0; i < in.length; i++)
							in[i] = Context.jsToJava (i < args.length ? args[i] : Undefined.instance, types[i]);
						try
						{
							return Context.javaToJS (m.invoke (object, in), scope);
						}
						catch (IllegalAccessException | InvocationTargetException e)
						{
							throw Context.throwAsScriptRuntimeEx (e);
						}
					}
				});
		return bridged;
	}

	private void report (final WebChromeClient chrome, final String message, final int line)
	{
		// The source is always "page", not the page's URL as in a real WebView.
		if (chrome != null && !stopped)
			new Handler (Looper.getMainLooper ()).post (() ->
				chrome.onConsoleMessage (new ConsoleMessage (message, "page", line, ConsoleMessage.MessageLevel.ERROR)));
	}
}
