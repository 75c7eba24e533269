package net.ixletro.android.tasker;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.ConditionVariable;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.view.KeyEvent;

import java.util.Locale;

/**
 * The task runner's sound actions: volumes and sound modes on the AudioManager and the system
 * settings, music on a MediaPlayer and recording on a MediaRecorder that it keeps, media keys, and
 * speech.
 */
final class AudioActions
{
	private static final String TAG = "AudioActions";
	/**
	 * The media control action's first argument indexes this array.
	 */
	private static final int[] MEDIA_KEYS = { KeyEvent.KEYCODE_MEDIA_NEXT, KeyEvent.KEYCODE_MEDIA_PAUSE, KeyEvent.KEYCODE_MEDIA_PREVIOUS,
		KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, KeyEvent.KEYCODE_MEDIA_STOP, KeyEvent.KEYCODE_MEDIA_PLAY };
	/**
	 * Silent mode off, vibrate and on, as ringer modes.
	 */
	private static final int[] RINGER_MODES = { AudioManager.RINGER_MODE_NORMAL, AudioManager.RINGER_MODE_VIBRATE, AudioManager.RINGER_MODE_SILENT };
	/**
	 * This is how long say waits for the speech engine to start before failing.
	 */
	private static final long SPEECH_INIT_MS = 10000;

	/**
	 * There is at most one player and one recorder for all tasks, touched only inside synchronized
	 * methods.
	 */
	static MediaPlayer player = null;
	static MediaRecorder recorder = null;

	private static AudioManager audio (Context context)
	{
		return (AudioManager) ServiceLocator.getService (context, Context.AUDIO_SERVICE, TAG, "audio");
	}

	/**
	 * Arguments: the volume, do-not-disturb off (where the app has the access), show the panel.
	 */
	static boolean setVolume (Context context, Action action)
	{
		if (action.getBoolArg (1).getValue ())
		{
			NotificationManager nm = (NotificationManager) context.getSystemService (Context.NOTIFICATION_SERVICE);
			// Without policy access, setInterruptionFilter throws a SecurityException, so the
			// access is checked first.
			if (nm.isNotificationPolicyAccessGranted ())
				nm.setInterruptionFilter (NotificationManager.INTERRUPTION_FILTER_ALL);
		}
		// The stream comes from the action's code, and the volume argument is passed as it is.
		audio (context).setStreamVolume (ActionSpecs.getStreamType (action.getCode ()), action.getIntArg (0).getValue (),
			action.getBoolArg (2).getValue () ? AudioManager.FLAG_SHOW_UI : 0);
		return true;
	}

	static boolean silentMode (Context context, Action action)
	{
		// Argument 0 must be 0, 1 or 2; any other value throws ArrayIndexOutOfBoundsException.
		audio (context).setRingerMode (RINGER_MODES[action.getIntArg (0).getValue ()]);
		return true;
	}

	static boolean micMute (Context context, Action action)
	{
		audio (context).setMicrophoneMute (action.getBoolArg (0).getValue ());
		return true;
	}

	static boolean speakerphone (Context context, Action action)
	{
		audio (context).setSpeakerphoneOn (action.getBoolArg (0).getValue ());
		return true;
	}

	/**
	 * A switch held in the system settings under the action's key.
	 */
	static boolean systemSwitch (Context context, Action action)
	{
		// The result of the settings write is the action's result.
		return android.provider.Settings.System.putInt (context.getContentResolver (), ActionSpecs.getSettingKey (action.getCode ()),
			action.getBoolArg (0).getValue () ? 1 : 0);
	}

	/**
	 * Arguments: the file, the offset in seconds, loop, the stream.
	 */
	static synchronized boolean musicPlay (String path, Action action) throws Exception
	{
		// Any music already playing is stopped and released first, so only one player exists.
		musicStop ();
		player = new MediaPlayer ();
		try
		{
			// The stream type has to be set before prepare for the player to use it.
			player.setAudioStreamType (action.getIntArg (3).getValue ());
			player.setDataSource (path);
			player.setLooping (action.getBoolArg (2).getValue ());
			player.prepare ();
		}
		catch (Exception e)
		{
			// A failed setup releases the half-made player and clears the field before rethrowing,
			// so musicMove and musicStop never see it.
			player.release ();
			player = null;
			throw e;
		}
		// The offset is converted from seconds to milliseconds, e.g. 90 becomes 90000.
		player.seekTo (action.getIntArg (1).getValue () * 1000);
		player.start ();
		return true;
	}

	/**
	 * Moves the music by seconds, forward or back; false when none plays.
	 */
	static synchronized boolean musicMove (Action action, int direction)
	{
		if (player == null)
			return false;
		// direction is 1 or -1. For example, at 30000 ms, moving back 45 s gives -15000, which is
		// clamped to 0.
		player.seekTo (Math.max (0, player.getCurrentPosition () + direction * action.getIntArg (0).getValue () * 1000));
		return true;
	}

	static synchronized boolean musicStop ()
	{
		if (player != null)
		{
			player.stop ();
			player.release ();
			player = null;
		}
		return true;
	}

	/**
	 * The key of the action name, down and up, to the app given, else to the system.
	 */
	static boolean mediaControl (Context context, Action action)
	{
		// Argument 2 is an app as package/class; only the package aims the broadcast.
		String pkg = action.getArg (2).getValue ();
		// A down then an up is sent, as a real key press sends, so a receiver acting on either
		// sees a whole press.
		for (int keyAction : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP })
		{
			Intent intent = new Intent (Intent.ACTION_MEDIA_BUTTON).putExtra (Intent.EXTRA_KEY_EVENT,
				new KeyEvent (SystemClock.uptimeMillis (), SystemClock.uptimeMillis (), keyAction, MEDIA_KEYS[action.getIntArg (0).getValue ()], 0));
			if (pkg.length () > 0)
				intent.setPackage (pkg.split ("/")[0]);
			// The broadcast is ordered, so a receiver can keep the key from those after it.
			context.sendOrderedBroadcast (intent, null);
		}
		return true;
	}

	/**
	 * Arguments: the file, the source (ActionSpecs.callTypeNames: MediaRecorder's audio sources in
	 * order), the codec and the format (indexes of ActionSpecs' tables).
	 */
	static synchronized boolean audioRecord (String path, Action action) throws Exception
	{
		// Any running recording is stopped first, so only one recorder exists.
		audioRecordStop ();
		recorder = new MediaRecorder ();
		// MediaRecorder needs source, format, encoder and file in this order before prepare, or it
		// throws IllegalStateException. Argument 1 is the source value itself.
		recorder.setAudioSource (action.getIntArg (1).getValue ());
		recorder.setOutputFormat (ActionSpecs.audioFormatIds[action.getIntArg (4).getValue ()]);
		recorder.setAudioEncoder (ActionSpecs.audioEncoderIds[action.getIntArg (3).getValue ()]);
		recorder.setOutputFile (path);
		recorder.prepare ();
		recorder.start ();
		return true;
	}

	static synchronized boolean audioRecordStop ()
	{
		if (recorder != null)
		{
			recorder.stop ();
			recorder.release ();
			recorder = null;
		}
		return true;
	}

	/**
	 * Arguments: the text, engine:language, the stream, pitch and speed (5 is normal), wait for
	 * the end.
	 */
	static boolean say (Context context, String text, Action action)
	{
		final ConditionVariable ready = new ConditionVariable (), done = new ConditionVariable ();
		final boolean[] ok = { false };
		// The value is split at the first colon only, e.g. "default:en" gives the default engine
		// and language en.
		String[] voice = action.getArg (1).getValue ().split (":", 2);
		// Initialisation is asynchronous: onInit records the status and opens ready, which this
		// thread waits on.
		final TextToSpeech tts = new TextToSpeech (context, new TextToSpeech.OnInitListener ()
		{
			@Override
			public void onInit (int status)
			{
				ok[0] = status == TextToSpeech.SUCCESS;
				ready.open ();
			}
		}, "default".equals (voice[0]) ? null : voice[0]);
		// On a timeout or a failed start, the engine is shut down and the action fails.
		if (!ready.block (SPEECH_INIT_MS) || !ok[0])
		{
			tts.shutdown ();
			return false;
		}
		// Without a language part, the engine keeps its own language.
		if (voice.length > 1)
			tts.setLanguage (new Locale (voice[1]));
		// 5 is normal, so 10 gives 2.0 and 5 gives 1.0, for pitch and rate alike.
		tts.setPitch (action.getIntArg (3).getValue () / 5f);
		tts.setSpeechRate (action.getIntArg (4).getValue () / 5f);
		tts.setOnUtteranceProgressListener (new UtteranceProgressListener ()
		{
			@Override
			public void onStart (String id)
			{
			}

			@Override
			public void onDone (String id)
			{
				// The engine is shut down once the utterance ends, whether or not the caller
				// waits.
				tts.shutdown ();
				done.open ();
			}

			@Override
			public void onError (String id)
			{
				// An error clears ok, then takes the same end path as success.
				ok[0] = false;
				onDone (id);
			}
		});
		Bundle params = new Bundle ();
		params.putInt (TextToSpeech.Engine.KEY_PARAM_STREAM, action.getIntArg (2).getValue ());
		// The stream rides in the speak parameters. The utterance id TAG is what makes the
		// progress listener get called.
		if (tts.speak (text, TextToSpeech.QUEUE_ADD, params, TAG) != TextToSpeech.SUCCESS)
		{
			tts.shutdown ();
			return false;
		}
		if (action.getBoolArg (5).getValue ())
			done.block ();
		// Without waiting, this is the init status, unless an error has already come.
		return ok[0];
	}
}
