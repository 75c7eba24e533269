/*
 * Runs short scripts through ScriptRunner.succeeds with a shared locals bundle and checks the
 * effect of the audio actions on Robolectric's shadows: stream volumes, the ringer and settings,
 * the media player, media button broadcasts, the recorder and text to speech. A script hands
 * values back with setLocal, which are read under the name with a % added, so setLocal('bt', …)
 * becomes %bt. The player and recorder are read from static fields of AudioActions.
 */
package net.ixletro.android.tasker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AudioActionsTest
{
	private final Application app = RuntimeEnvironment.getApplication ();
	private final AudioManager audio = app.getSystemService (AudioManager.class);
	private final Bundle locals = new Bundle ();

	@Test
	public void volumesSetTheirStreams () throws Exception
	{
		// Each volume call passes its level first; the stream each one sets is checked in the loop
		// below.
		ScriptRunner.succeeds ("alarmVol(1, false, true); ringerVol(2, false, false); notificationVol(3, false, false); callVol(4, false, false);\n"
			+ "mediaVol(5, false, false); systemVol(6, false, false); dtmfVol(7, false, false);\n"
			+ "setLocal('bt', '' + btVoiceVol(2, true, false));", locals);
		assertEquals ("true", locals.getString ("%bt"));
		// (the host keeps no Bluetooth voice stream, 6)
		int[] streams = { AudioManager.STREAM_ALARM, AudioManager.STREAM_RING, AudioManager.STREAM_NOTIFICATION, AudioManager.STREAM_VOICE_CALL,
			AudioManager.STREAM_MUSIC, AudioManager.STREAM_SYSTEM, AudioManager.STREAM_DTMF };
		// The volumes in the order of the streams, from alarm at 1 to DTMF at 7.
		int[] volumes = { 1, 2, 3, 4, 5, 6, 7 };
		for (int i = 0; i < streams.length; i++)
			assertEquals ("stream " + streams[i], volumes[i], audio.getStreamVolume (streams[i]));
	}

	@Test
	public void soundModesSetTheRingerAndTheSettings () throws Exception
	{
		// silentMode returns whether it accepted the name: vibrate is accepted and loud is
		// refused, and the refused call leaves the ringer on vibrate.
		ScriptRunner.succeeds ("setLocal('vibrate', '' + silentMode('vibrate'));\nsetLocal('bad', '' + silentMode('loud'));\n"
			+ "micMute(true); speakerphone(true); soundEffects(false); haptics(true);", locals);
		assertEquals ("true", locals.getString ("%vibrate"));
		assertEquals ("false", locals.getString ("%bad"));
		assertEquals (AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode ());
		assertTrue (audio.isMicrophoneMute ());
		assertTrue (audio.isSpeakerphoneOn ());
		// Sound effects and haptic feedback are system settings, read back as 0 and 1.
		assertEquals (0, Settings.System.getInt (app.getContentResolver (), "sound_effects_enabled"));
		assertEquals (1, Settings.System.getInt (app.getContentResolver (), "haptic_feedback_enabled"));

		ScriptRunner.succeeds ("silentMode('on');", locals);
		assertEquals (AudioManager.RINGER_MODE_SILENT, audio.getRingerMode ());
	}

	@Test
	public void musicPlaysMovesAndStops () throws Exception
	{
		File song = Files.createTempFile ("song", ".mp3").toFile ();
		// The file is registered with the shadow player as 60000 ms long; the missing path has no
		// such entry.
		ShadowMediaPlayer.addMediaInfo (DataSource.toDataSource (song.getPath ()), new ShadowMediaPlayer.MediaInfo (60000, 0));
		locals.putString ("%song", song.getPath ());
		// Positions are given in seconds: starting at 10, skipping 5 forward and 3 back ends near
		// 12 s, which is checked as 12000 to 14000 ms to allow for play time.
		ScriptRunner.succeeds ("setLocal('missing', '' + musicPlay('/no/such.mp3', 0, false, 'media'));\nsetLocal('skip', '' + musicSkip(2));\n"
			+ "musicPlay(song, 10, true, 'alarm');\nmusicSkip(5);\nmusicBack(3);", locals);
		assertEquals ("false", locals.getString ("%missing"));
		// the failed play left no player to skip
		assertEquals ("false", locals.getString ("%skip"));
		ShadowMediaPlayer player = shadowOf (AudioActions.player);
		assertEquals (ShadowMediaPlayer.State.STARTED, player.getState ());
		assertTrue (AudioActions.player.isLooping ());
		// The name alarm selects STREAM_ALARM.
		assertEquals (AudioManager.STREAM_ALARM, player.getTheAudioStreamType ());
		int at = AudioActions.player.getCurrentPosition ();
		assertTrue ("" + at, at >= 12000 && at < 14000);

		ScriptRunner.succeeds ("musicStop();", locals);
		// musicStop clears the static player and releases it, leaving its shadow in END.
		assertNull (AudioActions.player);
		assertEquals (ShadowMediaPlayer.State.END, player.getState ());
	}

	@Test
	public void mediaControlSendsTheKeyOfItsName () throws Exception
	{
		ScriptRunner.succeeds ("mediaControl('next');", locals);
		// Takes the first media button broadcast that was sent; next maps to KEYCODE_MEDIA_NEXT.
		Intent key = shadowOf (app).getBroadcastIntents ().stream ().filter (i -> Intent.ACTION_MEDIA_BUTTON.equals (i.getAction ())).findFirst ().get ();
		assertEquals (KeyEvent.KEYCODE_MEDIA_NEXT, key.<KeyEvent>getParcelableExtra (Intent.EXTRA_KEY_EVENT).getKeyCode ());
	}

	@Test
	public void audioRecordRecordsFromTheSourceUntilStopped () throws Exception
	{
		File out = new File (app.getFilesDir (), "rec.mp4");
		locals.putString ("%out", out.getPath ());
		// The names map to recorder constants: mic, aac and mp4 give MIC, AAC and MPEG_4.
		ScriptRunner.succeeds ("audioRecord(out, 'mic', 'aac', 'mp4');", locals);
		ShadowMediaRecorder recorder = shadowOf (AudioActions.recorder);
		assertEquals (ShadowMediaRecorder.STATE_RECORDING, recorder.getState ());
		assertEquals (MediaRecorder.AudioSource.MIC, recorder.getAudioSource ());
		assertEquals (MediaRecorder.AudioEncoder.AAC, recorder.getAudioEncoder ());
		assertEquals (MediaRecorder.OutputFormat.MPEG_4, recorder.getOutputFormat ());
		assertEquals (out.getPath (), recorder.getOutputPath ());

		ScriptRunner.succeeds ("audioRecordStop();", locals);
		// audioRecordStop releases the recorder.
		assertEquals (ShadowMediaRecorder.STATE_RELEASED, recorder.getState ());
	}

	@Test
	public void sayWaitsForTheEndOfTheSpeech () throws Exception
	{
		// the host's engine starts when the test says so
		new Thread (() ->
		{
			// The engine is created inside say, so this thread waits until it exists and then
			// reports a successful init to its listener.
			while (ShadowTextToSpeech.getLastTextToSpeechInstance () == null)
				Thread.yield ();
			shadowOf (ShadowTextToSpeech.getLastTextToSpeechInstance ()).getOnInitListener ().onInit (TextToSpeech.SUCCESS);
		}).start ();
		// say returns true here, and the last params show the alarm stream; afterwards the engine
		// is shut down.
		ScriptRunner.succeeds ("setLocal('said', '' + say('hello there', 'default', 'fr', 'alarm', 5, 5, true, false));", locals);
		assertEquals ("true", locals.getString ("%said"));
		ShadowTextToSpeech tts = shadowOf (ShadowTextToSpeech.getLastTextToSpeechInstance ());
		assertEquals ("hello there", tts.getLastSpokenText ());
		assertEquals (AudioManager.STREAM_ALARM, ShadowTextToSpeech.getLastParams ().getInt (TextToSpeech.Engine.KEY_PARAM_STREAM));
		assertTrue (tts.isShutdown ());
	}
}
