package net.ixletro.android.tasker;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.ConditionVariable;
import android.os.Looper;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * The task runner's location and voice actions: a fix from the location service, kept in the
 * built-in variables of the last location, and speech heard by the speech recognizer.
 */
final class LocationActions
{
	private static final String TAG = "LocationActions";
	/**
	 * The sources of the actions' first argument: GPS, network, either.
	 */
	private static final String[][] PROVIDERS = { { LocationManager.GPS_PROVIDER }, { LocationManager.NETWORK_PROVIDER },
		{ LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER } };
	/**
	 * The built-in variables of the last fix of GPS and of the network ("latitude,longitude"),
	 * by this build's numbers for them in the hidden table.
	 */
	static final String[] FIX_VARIABLES = { VariableResolver.getBuiltinName (0), VariableResolver.getBuiltinName (1) };

	/**
	 * The listener that keeps tracking, by source.
	 */
	private static final LocationListener[] tracking = new LocationListener[PROVIDERS.length];

	private static LocationManager manager (Context context)
	{
		return (LocationManager) ServiceLocator.getService (context, Context.LOCATION_SERVICE, TAG, "location");
	}

	/**
	 * Arguments: the source, the timeout in seconds, (unused), keep tracking. False without a fix
	 * in the time.
	 */
	static boolean getLocation (Context context, Action action)
	{
		final Context app = context.getApplicationContext ();
		final ConditionVariable fixed = new ConditionVariable ();
		int source = action.getIntArg (0).getValue ();
		LocationListener listener = new LocationListener ()
		{
			@Override
			public void onLocationChanged (Location location)
			{
				int which = LocationManager.NETWORK_PROVIDER.equals (location.getProvider ()) ? 1 : 0;
				VariableResolver.setGlobalValue (app, FIX_VARIABLES[which], location.getLatitude () + "," + location.getLongitude (), TAG);
				fixed.open ();
			}
		};

		LocationManager manager = manager (context);
		stopLocation (context, source);
		for (String provider : PROVIDERS[source])
			if (Locations.isProviderEnabled (manager, provider))
				manager.requestLocationUpdates (provider, 0, 0, listener, Looper.getMainLooper ());
		boolean ok = fixed.block (action.getIntArg (1).getValue () * 1000L);
		if (ok && action.getBoolArg (3).getValue ())
			tracking[source] = listener;
		else
			manager.removeUpdates (listener);
		return ok;
	}

	static boolean stopLocation (Context context, int source)
	{
		if (tracking[source] != null)
			manager (context).removeUpdates (tracking[source]);
		tracking[source] = null;
		return true;
	}

	/**
	 * Arguments: the prompt, the model (free form or web search), the language, the most results,
	 * the timeout in seconds. The first result heard is the result; none in the time fails.
	 */
	static boolean getVoice (final Context context, Action action, final String[] result) throws Exception
	{
		final ConditionVariable heard = new ConditionVariable ();
		final Intent intent = new Intent (RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
			.putExtra (RecognizerIntent.EXTRA_PROMPT, action.getArg (0).getValue ())
			.putExtra (RecognizerIntent.EXTRA_LANGUAGE_MODEL, action.getIntArg (1).getValue () == 1
				? RecognizerIntent.LANGUAGE_MODEL_WEB_SEARCH : RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
			.putExtra (RecognizerIntent.EXTRA_MAX_RESULTS, action.getIntArg (3).getValue ());
		if (action.getArg (2).getValue ().length () > 0)
			intent.putExtra (RecognizerIntent.EXTRA_LANGUAGE, action.getArg (2).getValue ());

		// the recognizer lives on the main thread
		final SpeechRecognizer recognizer = ExecuteService.onMainThread (new Callable<SpeechRecognizer> ()
		{
			@Override
			public SpeechRecognizer call ()
			{
				SpeechRecognizer r = SpeechRecognizer.createSpeechRecognizer (context);
				r.setRecognitionListener (new RecognitionListener ()
				{
					@Override
					public void onResults (Bundle results)
					{
						ArrayList<String> texts = results.getStringArrayList (SpeechRecognizer.RESULTS_RECOGNITION);
						if (texts != null && !texts.isEmpty ())
							result[0] = texts.get (0);
						heard.open ();
					}

					@Override
					public void onError (int error)
					{
						heard.open ();
					}

					@Override public void onReadyForSpeech (Bundle params) { }
					@Override public void onBeginningOfSpeech () { }
					@Override public void onRmsChanged (float rmsdB) { }
					@Override public void onBufferReceived (byte[] buffer) { }
					@Override public void onEndOfSpeech () { }
					@Override public void onPartialResults (Bundle partialResults) { }
					@Override public void onEvent (int eventType, Bundle params) { }
				});
				r.startListening (intent);
				return r;
			}
		});
		heard.block (action.getIntArg (4).getValue () * 1000L);
		ExecuteService.onMainThread (new Callable<Void> ()
		{
			@Override
			public Void call ()
			{
				recognizer.destroy ();
				return null;
			}
		});
		return result[0] != null;
	}
}
