/*
 * Checks location and voice actions run through ScriptRunner against Robolectric's LocationManager
 * and SpeechRecognizer shadows. Each test sets ScriptRunner.onIdle, a static hook, so that a fix
 * or recognized words are delivered only once the request shows in the shadow. The @After method
 * clears the hook so that it does not carry into later tests.
 */
package net.ixletro.android.tasker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.speech.SpeechRecognizer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSpeechRecognizer;

@RunWith(RobolectricTestRunner.class)
public class LocationActionsTest
{
	private final Application app = RuntimeEnvironment.getApplication ();
	private final LocationManager locations = app.getSystemService (LocationManager.class);
	private final Bundle locals = new Bundle ();

	@After
	public void quietHost ()
	{
		ScriptRunner.onIdle = null;
	}

	@Test
	public void getLocationKeepsTheFixAndTracksUntilStopped () throws Exception
	{
		// GPS is on and network is off, so the getLocation call for net gives false.
		shadowOf (locations).setProviderEnabled (LocationManager.GPS_PROVIDER, true);
		shadowOf (locations).setProviderEnabled (LocationManager.NETWORK_PROVIDER, false);
		Location fix = new Location (LocationManager.GPS_PROVIDER);
		fix.setLatitude (51.5);
		fix.setLongitude (-0.25);
		// the host's location service answers with the fix while it is asked
		ScriptRunner.onIdle = () ->
		{
			// The fix is sent only while a GPS request is registered, so it never comes before the
			// action asks for it.
			if (!shadowOf (locations).getLocationRequests (LocationManager.GPS_PROVIDER).isEmpty ())
				shadowOf (locations).simulateLocation (fix);
		};
		// With tracking asked for, the GPS request stays registered after the fix arrives, and the
		// fix is stored as latitude,longitude in the first FIX_VARIABLES global. stopLocation
		// removes the request.
		ScriptRunner.succeeds ("setLocal('fix', '' + getLocation('gps', true, 10));\nsetLocal('none', '' + getLocation('net', false, 1));", locals);
		assertEquals ("true", locals.getString ("%fix"));
		assertEquals ("false", locals.getString ("%none"));
		assertEquals ("51.5,-0.25", VariableResolver.getGlobalValue (app, LocationActions.FIX_VARIABLES[0]));
		assertEquals (1, shadowOf (locations).getLocationRequests (LocationManager.GPS_PROVIDER).size ());

		ScriptRunner.succeeds ("stopLocation('gps');", locals);
		assertTrue (shadowOf (locations).getLocationRequests (LocationManager.GPS_PROVIDER).isEmpty ());
	}

	@Test
	public void getVoiceGivesWhatWasHeard () throws Exception
	{
		Bundle heard = new Bundle ();
		heard.putStringArrayList (SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<> (List.of ("lights on", "flights on")));
		// the host's recognizer hears the words once it listens
		ScriptRunner.onIdle = () ->
		{
			SpeechRecognizer r = ShadowSpeechRecognizer.getLatestSpeechRecognizer ();
			// Results are sent only after the recognizer has its intent, and the hook then clears
			// itself. The second getVoice hears nothing and gives undefined, yet its prompt Again
			// still reaches the intent's PROMPT extra. Of the two candidates, the first, lights
			// on, is returned.
			if (r != null && shadowOf (r).getLastRecognizerIntent () != null)
			{
				shadowOf (r).triggerOnResults (heard);
				ScriptRunner.onIdle = null;
			}
		};
		ScriptRunner.succeeds ("setLocal('heard', getVoice('Say it', 'free', 10));\nsetLocal('silence', getVoice('Again', 'web', 3));", locals);
		assertEquals ("lights on", locals.getString ("%heard"));
		assertEquals ("undefined", locals.getString ("%silence"));
		assertEquals ("Again", shadowOf (ShadowSpeechRecognizer.getLatestSpeechRecognizer ()).getLastRecognizerIntent ().getStringExtra ("android.speech.extra.PROMPT"));
	}
}
