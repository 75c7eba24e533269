/*
 * Runs small scripts through ScriptRunner under Robolectric and checks the phone actions they call
 * by what those actions leave behind: activities started, broadcasts sent, texts recorded by the
 * SMS shadow, content inserts, and the call counters of ShadowCallTelecomManager. Each test feeds
 * a script and the shared locals bundle in. It then drains the started activities with started()
 * and checks them in the order the script produced them. Script results come back as strings in
 * locals, under names with a leading %.
 */
package net.ixletro.android.tasker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import java.io.File;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.LinkedList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(RobolectricTestRunner.class)
public class PhoneActionsTest
{
	private final Application app = RuntimeEnvironment.getApplication ();
	private final Bundle locals = new Bundle ();

	/**
	 * The activities started, in order.
	 */
	private Iterator<Intent> started ()
	{
		LinkedList<Intent> all = new LinkedList<> ();
		// The shadow hands back the latest start first and removes it, so putting each one at the
		// front rebuilds start order. The loop empties the record, so a second call returns only
		// starts made since the first.
		for (Intent i; (i = shadowOf (app).getNextStartedActivity ()) != null; )
			all.addFirst (i);
		return all.iterator ();
	}

	@Test
	public void callsAreDialledEndedAndTaken () throws Exception
	{
		// These counters are static and outlive a single test, so the test checks growth from
		// values read before the script rather than absolute counts.
		int ended = ShadowCallTelecomManager.ended, answered = ShadowCallTelecomManager.answered;
		ScriptRunner.succeeds ("call('5551234', true);\ncall('5556789', false);\nendCall();\ntakeCall();", locals);
		Iterator<Intent> started = started ();
		// call with true starts ACTION_CALL with a tel: URI of the number; with false it only
		// opens the dialler, hence ACTION_DIAL for the second intent.
		Intent call = started.next ();
		assertEquals (Intent.ACTION_CALL, call.getAction ());
		assertEquals ("tel:5551234", call.getDataString ());
		assertEquals (Intent.ACTION_DIAL, started.next ().getAction ());
		assertEquals (ended + 1, ShadowCallTelecomManager.ended);
		assertEquals (answered + 1, ShadowCallTelecomManager.answered);
	}

	@Test
	public void blockedNumbersAreEndedAndCallsDiverted () throws Exception
	{
		ScriptRunner.succeeds ("callBlock('555*/0123', true);\ncallBlock('777', true);\ncallBlock('777', false);\n"
			+ "callDivert('', '5559999', true);\ncallRevert('');", locals);
		Iterator<Intent> started = started ();
		// Built with Uri.fromParts so the # and * characters are encoded the same way as in the
		// intent's data; the divert intent comes first, then the revert.
		assertEquals (Uri.fromParts ("tel", "**21*5559999#", null), started.next ().getData ());
		assertEquals (Uri.fromParts ("tel", "##002#", null), started.next ().getData ());

		int ended = ShadowCallTelecomManager.ended;
		// Only two of these four ringing numbers lead to an ended call under the block entries set
		// by the script above.
		for (String number : new String[] { "5550000", "777", "0123", "10123" })
			app.sendBroadcast (new Intent (TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra (TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING).putExtra (TelephonyManager.EXTRA_INCOMING_NUMBER, number));
		// Broadcasts are delivered through the main looper, so it must run before the counter is
		// read.
		ShadowLooper.idleMainLooper ();
		assertEquals (ended + 2, ShadowCallTelecomManager.ended);
	}

	@Test
	public void messagesAreSentStoredAndComposed () throws Exception
	{
		File photo = Files.createTempFile ("photo", ".jpg").toFile ();
		locals.putString ("%photo", photo.getPath ());
		// Concatenating with '' turns each boolean result into text for locals; an empty number
		// makes sendSMS return false.
		ScriptRunner.succeeds ("setLocal('sent', '' + sendSMS('5551234', 'hello', true));\nsetLocal('nonumber', '' + sendSMS('', 'lost', false));\n"
			+ "composeSMS('5551234', 'draft');\ncomposeMMS('5551234', 'subj', 'look', photo);\ncomposeEmail('a@b.c', 'Hi', 'body');", locals);
		assertEquals ("true", locals.getString ("%sent"));
		assertEquals ("false", locals.getString ("%nonumber"));
		ShadowSmsManager.TextSmsParams sms = shadowOf (SmsManager.getDefault ()).getLastSentTextMessageParams ();
		assertEquals ("5551234", sms.getDestinationAddress ());
		assertEquals ("hello", sms.getText ());
		// The first content insert shows the sent text is also written to the Sent messages URI.
		assertEquals (Telephony.Sms.Sent.CONTENT_URI, shadowOf (app.getContentResolver ()).getInsertStatements ().get (0).getUri ());

		Iterator<Intent> started = started ();
		// composeSMS, composeMMS and composeEmail each start one activity in script order; the MMS
		// carries the photo as a file URI in its stream extra.
		assertEquals ("draft", started.next ().getStringExtra ("sms_body"));
		Intent mms = started.next ();
		assertEquals ("subj", mms.getStringExtra ("subject"));
		assertEquals (Uri.fromFile (photo), mms.getParcelableExtra (Intent.EXTRA_STREAM));
		Intent mail = started.next ();
		assertEquals ("a@b.c", mail.getData ().getSchemeSpecificPart ());
		assertEquals ("Hi", mail.getStringExtra (Intent.EXTRA_SUBJECT));
	}

	@Test
	public void intentsGoToTheirTargets () throws Exception
	{
		// The target 'receiver' sends a broadcast and 'activity' starts one. Each extra is split
		// at its first colon only, so 'b:two:2' gives key b and value 'two:2'.
		ScriptRunner.succeeds ("sendIntent('my.ACTION', 'receiver', 'my.pkg', '', '#35[1]', 'content://x/1', 'text/plain', ['a:1', 'b:two:2']);\n"
			+ "sendIntent('my.OTHER', 'activity', 'my.pkg', 'my.pkg.Main', '', '', '', []);\n"
			+ "browseURL('http://localhost/page');\nsl4a('print(1)', false);", locals);
		// Broadcasts are searched by action, since the record may hold others.
		Intent sent = shadowOf (app).getBroadcastIntents ().stream ().filter (i -> "my.ACTION".equals (i.getAction ())).findFirst ().get ();
		assertTrue (sent.hasCategory (Intent.CATEGORY_DEFAULT));
		assertEquals ("content://x/1", sent.getDataString ());
		assertEquals ("text/plain", sent.getType ());
		assertEquals ("1", sent.getStringExtra ("a"));
		assertEquals ("two:2", sent.getStringExtra ("b"));
		assertEquals ("my.pkg", sent.getPackage ());
		Iterator<Intent> started = started ();
		assertEquals ("my.pkg.Main", started.next ().getComponent ().getClassName ());
		assertEquals ("http://localhost/page", started.next ().getDataString ());
		Intent script = started.next ();
		assertEquals ("com.googlecode.android_scripting", script.getComponent ().getPackageName ());
		// sl4a writes the script text to a file and passes its path as an extra; reading that file
		// back gives the script unchanged.
		assertEquals ("print(1)", new String (Files.readAllBytes (new File (script.getStringExtra ("com.googlecode.android_scripting.extra.SCRIPT_PATH")).toPath ())));
	}

	@Test
	public void appsHomeAlarmsAndSettingsScreensOpen () throws Exception
	{
		// The settings name is looked up from ActionSpecs rather than written out, so the script
		// uses the same name the action table holds.
		String wifi = ActionSpecs.getActionName (206);
		ScriptRunner.succeeds ("loadApp('net.ixletro.android.tasker', '', false);\ngoHome(1);\nsetAlarm(7, 30, 'wake', false);\n"
			+ "setLocal('wifi', '' + settings('" + wifi + "'));\nsetLocal('unknown', '' + settings('nosuch'));", locals);
		Iterator<Intent> started = started ();
		// Loading this app's own package opens its Settings activity by component.
		assertEquals (Settings.class.getName (), started.next ().getComponent ().getClassName ());
		assertTrue (started.next ().hasCategory (Intent.CATEGORY_HOME));
		Intent alarm = started.next ();
		assertEquals ("android.intent.action.SET_ALARM", alarm.getAction ());
		assertEquals (7, alarm.getIntExtra ("android.intent.extra.alarm.HOUR", 0));
		assertEquals ("wake", alarm.getStringExtra ("android.intent.extra.alarm.MESSAGE"));
		// settings returns true for a known screen and starts its intent, and returns false for an
		// unknown name.
		assertEquals ("true", locals.getString ("%wifi"));
		assertEquals ("false", locals.getString ("%unknown"));
		assertEquals ("android.settings.WIFI_SETTINGS", started.next ().getAction ());
	}
}
