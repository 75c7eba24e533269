package net.ixletro.android.tasker;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Telephony;
import android.telecom.TelecomManager;
import android.telephony.SmsManager;

import java.io.File;
import java.io.FileWriter;
import java.util.HashSet;
import java.util.Set;

/**
 * The task runner's actions on calls, messages, intents and apps: what the system's apps and
 * services do for them is asked for with intents, or done through the telecom and SMS services.
 */
final class PhoneActions
{
	private static final String TAG = "PhoneActions";
	private static final String BLOCKED = "callBlock";
	private static final String SL4A_PACKAGE = "com.googlecode.android_scripting";

	private static boolean start (Context context, Intent intent)
	{
		// NEW_TASK lets a service or other non-activity context start the activity.
		context.startActivity (intent.addFlags (Intent.FLAG_ACTIVITY_NEW_TASK));
		return true;
	}

	private static TelecomManager telecom (Context context)
	{
		return (TelecomManager) ServiceLocator.getService (context, Context.TELECOM_SERVICE, TAG, "telecom");
	}

	private static Uri tel (String number)
	{
		return Uri.fromParts ("tel", number, null);
	}

	/**
	 * Auto-dial calls at once, else the dialler shows the number.
	 */
	static boolean call (Context context, String number, boolean autoDial)
	{
		// An empty number starts nothing and gives false.
		return number.length () > 0 && start (context, new Intent (autoDial ? Intent.ACTION_CALL : Intent.ACTION_DIAL, tel (number)));
	}

	@SuppressWarnings ("deprecation")
	static boolean endCall (Context context)
	{
		return telecom (context).endCall ();
	}

	@SuppressWarnings ("deprecation")
	static boolean takeCall (Context context)
	{
		telecom (context).acceptRingingCall ();
		// Gives true whether or not a call was ringing.
		return true;
	}

	/**
	 * Adds the pattern to the blocked numbers, or with block off takes it away.
	 */
	static boolean callBlock (Context context, String pattern, boolean block)
	{
		SharedPreferences prefs = StringUtils.getPrefs (context);
		// Copied because the set that getStringSet returns must not be changed in place.
		Set<String> patterns = new HashSet<String> (prefs.getStringSet (BLOCKED, new HashSet<String> ()));
		if (block)
			patterns.add (pattern);
		else
			patterns.remove (pattern);
		// commit writes at once and reports whether the write succeeded.
		return prefs.edit ().putStringSet (BLOCKED, patterns).commit ();
	}

	/**
	 * Whether a blocked pattern matches the number: each is alternatives split by /, in which *
	 * stands for any characters.
	 */
	static boolean isBlocked (Context context, String number)
	{
		for (String pattern : StringUtils.getPrefs (context).getStringSet (BLOCKED, new HashSet<String> ()))
			for (String alternative : pattern.split ("/"))
				if (number.matches (("\\Q" + alternative + "\\E").replace ("*", "\\E.*\\Q")))
					return true;
		return false;
	}

	/**
	 * Forwards all calls, or those not answered, to the number through the network's code.
	 */
	static boolean callDivert (Context context, String to, boolean all)
	{
		// For example, with all set and 12345 as the number, this dials **21*12345#. Without all
		// it dials **61*12345#.
		return to.length () > 0 && start (context, new Intent (Intent.ACTION_CALL, tel ((all ? "**21*" : "**61*") + to + "#")));
	}

	/**
	 * Cancels every forwarding through the network's code.
	 */
	static boolean callRevert (Context context)
	{
		return start (context, new Intent (Intent.ACTION_CALL, tel ("##002#")));
	}

	/**
	 * Sends the text, and stores it in the sent box when asked; false without a number.
	 */
	static boolean sendSMS (Context context, String to, String text, boolean store)
	{
		if (to.length () == 0)
			return false;
		// No sent or delivery intents are passed, so true only means the text was handed to the
		// SMS service.
		SmsManager.getDefault ().sendTextMessage (to, null, text, null, null);
		if (store)
		{
			ContentValues values = new ContentValues ();
			values.put (Telephony.Sms.ADDRESS, to);
			values.put (Telephony.Sms.BODY, text);
			context.getContentResolver ().insert (Telephony.Sms.Sent.CONTENT_URI, values);
		}
		return true;
	}

	static boolean composeSMS (Context context, String to, String text)
	{
		return start (context, new Intent (Intent.ACTION_SENDTO, Uri.fromParts ("smsto", to, null)).putExtra ("sms_body", text));
	}

	static boolean composeMMS (Context context, String to, String subject, String text, File attachment)
	{
		return start (context, new Intent (Intent.ACTION_SEND).setType ("*/*").putExtra ("address", to).putExtra ("subject", subject)
			.putExtra ("sms_body", text).putExtra (Intent.EXTRA_STREAM, Uri.fromFile (attachment)));
	}

	static boolean composeEmail (Context context, String to, String subject, String text)
	{
		return start (context, new Intent (Intent.ACTION_SENDTO, Uri.fromParts ("mailto", to, null))
			.putExtra (Intent.EXTRA_SUBJECT, subject).putExtra (Intent.EXTRA_TEXT, text));
	}

	/**
	 * Arguments: action, category (ActionSpecs' list), mime type, data, three name:value extras,
	 * package, class, and the target (ActionSpecs.componentTypes).
	 */
	static boolean sendIntent (Context context, Action action, Bundle vars)
	{
		String[] args = new String[action.getNumArgs ()];
		for (int i = 0; i < args.length; i++)
			args[i] = ExecuteService.getStringArgValue (context, i, action, vars);

		Intent intent = new Intent ();
		if (args[0].length () > 0)
			intent.setAction (args[0]);
		String category = ActionSpecs.getCategory (action.getIntArg (1).getValue ());
		if (category != null)
			intent.addCategory (category);
		// Data and type are set in one call, because setting one of them alone clears the other.
		if (args[3].length () > 0 || args[2].length () > 0)
			intent.setDataAndType (args[3].length () > 0 ? Uri.parse (args[3]) : null, args[2].length () > 0 ? args[2] : null);
		for (int i = 4; i <= 6; i++)
		{
			int colon = args[i].indexOf (':');
			// An extra needs a name before its colon. The value is everything after the first
			// colon, so a:b:c puts b:c under a.
			if (colon > 0)
				intent.putExtra (args[i].substring (0, colon), args[i].substring (colon + 1));
		}
		// A class name is paired with args[7] as its package. A package alone lets the system
		// choose a component within it.
		if (args[8].length () > 0)
			intent.setClassName (args[7], args[8]);
		else if (args[7].length () > 0)
			intent.setPackage (args[7]);

		switch (ActionSpecs.componentTypes[action.getIntArg (9).getValue ()])
		{
			case "receiver":
				context.sendBroadcast (intent);
				return true;
			case "activity":
				return start (context, intent);
			default:
				// startService gives null when no service matches, which is reported as false.
				return context.startService (intent) != null;
		}
	}

	static boolean browseURL (Context context, String url)
	{
		return start (context, new Intent (Intent.ACTION_VIEW, Uri.parse (url)));
	}

	/**
	 * SL4A runs a script file: the text of a script that is not one goes to a file first.
	 */
	static boolean sl4a (Context context, String script, boolean isFile) throws Exception
	{
		File file = new File (StringUtils.expandPath (script));
		if (!isFile)
		{
			// Inline script text always goes to the same cache file, which is overwritten each
			// time.
			file = new File (context.getCacheDir (), "sl4a_script");
			FileWriter out = new FileWriter (file);
			try
			{
				out.write (script);
			}
			finally
			{
				out.close ();
			}
		}
		return start (context, new Intent (SL4A_PACKAGE + ".action.LAUNCH_BACKGROUND_SCRIPT")
			.setClassName (SL4A_PACKAGE, SL4A_PACKAGE + ".activity.ScriptingLayerServiceLauncher")
			.putExtra (SL4A_PACKAGE + ".extra.SCRIPT_PATH", file.getPath ()));
	}

	/**
	 * The app's launcher activity, package/class, with the data given.
	 */
	static boolean loadApp (Context context, String app, String data, boolean excludeFromRecents)
	{
		// Split at the first slash only, so the class keeps any later slashes. Without a slash
		// nothing starts.
		String[] pkgCls = app.split ("/", 2);
		if (pkgCls.length < 2)
			return false;
		Intent intent = new Intent (Intent.ACTION_MAIN).addCategory (Intent.CATEGORY_LAUNCHER).setClassName (pkgCls[0], pkgCls[1]);
		if (data.length () > 0)
			intent.setData (Uri.parse (data));
		if (excludeFromRecents)
			intent.addFlags (Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		return start (context, intent);
	}

	static boolean goHome (Context context)
	{
		return start (context, new Intent (Intent.ACTION_MAIN).addCategory (Intent.CATEGORY_HOME));
	}

	static boolean setAlarm (Context context, Action action, String message)
	{
		return start (context, ActionSpecs.buildAlarmIntent (action.getIntArg (0).getValue (), action.getIntArg (1).getValue (), message,
			action.getBoolArg (3).getValue ()));
	}

	/**
	 * Whether the code is a settings action; 251 and 257 name classes of the settings app.
	 */
	static boolean isSettings (int code)
	{
		return ActionSpecs.getSettingIntents ().containsKey (code);
	}

	static boolean openSettings (Context context, int code)
	{
		String key = (String) ActionSpecs.getSettingIntents ().get (code);
		// Codes 251 and 257 map to classes of the settings app; the other keys are used as intent
		// actions.
		return start (context, code == 251 || code == 257 ? ActionSpecs.settingsIntent (key) : new Intent (key));
	}
}
