package net.ixletro.android.tasker;

import android.content.Context;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

/**
 * Turns a script's console errors and warnings into messages to its handler; other console
 * messages are logged.
 */
public class WebChromeClientCommon extends WebChromeClient
{
	private ScriptMessageHandler handler = null;

	/**
	 * The context is that of the script's host.
	 */
	public WebChromeClientCommon (Context context)
	{
	}

	public void setHandler (ScriptMessageHandler handler)
	{
		this.handler = handler;
	}

	public void destroy ()
	{
		handler = null;
	}

	@Override
	public boolean onConsoleMessage (ConsoleMessage cm)
	{
		// Read once, so a destroy between the two checks can't null the handler midway.
		ScriptMessageHandler h = handler;
		if (h != null && cm.messageLevel () == ConsoleMessage.MessageLevel.ERROR)
			h.report (ScriptInterface.WHAT_ERROR, cm.lineNumber (), cm.message ());
		else if (h != null && cm.messageLevel () == ConsoleMessage.MessageLevel.WARNING)
			h.report (ScriptInterface.WHAT_WARNING, cm.lineNumber (), cm.message ());
		else
			Logger.log ("JS", cm.lineNumber () + ": " + cm.message ());
		// True marks every message handled, errors and warnings without a handler included.
		return true;
	}
}
