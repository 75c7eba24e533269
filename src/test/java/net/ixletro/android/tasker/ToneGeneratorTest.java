/*
 * Builds a 1000 Hz, 500 ms tone at volume 50 and records the PCM that ToneGenerator writes,
 * through a shadow AudioTrack listener. It checks the PCM's length, frequency, fades and peak,
 * then replays the tone after the end marker fires and releases the track. The listener is removed
 * in finally because the shadow's listener list is static.
 */
package net.ixletro.android.tasker;

import static org.junit.Assert.*;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;

@RunWith(RobolectricTestRunner.class)
public class ToneGeneratorTest
{
	private static short sample (byte[] pcm, int i)
	{
		// Reads the 16-bit little-endian sample i. The low byte is masked to stay unsigned, and
		// the shifted high byte carries the sign.
		return (short) ((pcm[2 * i] & 0xff) | (pcm[2 * i + 1] << 8));
	}

	@Test
	public void makesFadedPcmAndReplaysAfterTheEndMarker ()
	{
		List<byte[]> written = new ArrayList<> ();
		List<AudioTrack> tracks = new ArrayList<> ();
		ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> { written.add (data.clone ()); tracks.add (track); };
		ShadowAudioTrack.addAudioDataListener (listener);
		try
		{
			ToneGenerator tone = new ToneGenerator (1000, 500, (short) 50);
			assertEquals (500, tone.getDuration ());
			assertTrue (tone.play (AudioManager.STREAM_MUSIC));

			assertEquals (1, written.size ());
			byte[] pcm = written.get (0);
			// 500 ms at 8000 samples a second gives 4000 samples of 2 bytes each.
			assertEquals (2 * 4000, pcm.length);
			assertEquals (0, sample (pcm, 0));
			// 1000 Hz at 8 kHz: 1000 sign changes a second, 500 in the 500 ms
			int crossings = 0;
			// The window from 201 to 3799 skips both fades. Its 3599 sample pairs cover about 450
			// ms, or 450 cycles of two sign changes each, giving 900, within 2.
			for (int i = 201; i < 3800; i++)
				if ((sample (pcm, i) < 0) != (sample (pcm, i - 1) < 0))
					crossings++;
			assertEquals (900, crossings, 2);

			// 5% fade in and out (200 samples each); full amplitude (32767 / 100 * 50) between
			int peakIn = 0, peakMid = 0, peakOut = 0;
			for (int i = 0; i < 4000; i++)
			{
				int v = Math.abs (sample (pcm, i));
				if (i < 100) peakIn = Math.max (peakIn, v);
				else if (i >= 200 && i < 3800) peakMid = Math.max (peakMid, v);
				else if (i >= 3900) peakOut = Math.max (peakOut, v);
			}
			// The peak uses integer division: 32767 / 100 = 327, and times 50 gives 16350.
			assertEquals (327 * 50, peakMid);
			assertTrue (peakIn <= peakMid / 2 && peakOut <= peakMid / 2);

			AudioTrack track = tracks.get (0);
			assertEquals (AudioTrack.PLAYSTATE_PLAYING, track.getPlayState ());
			assertEquals (AudioFormat.ENCODING_PCM_16BIT, track.getAudioFormat ());
			assertFalse (tone.isFinished ());

			// Calls the end listener by hand in place of the marker the track would reach.
			new ToneEndListener (tone).onMarkerReached (track);
			assertTrue (tone.isFinished ());
			// replays the same track without writing the data again
			assertTrue (tone.play (AudioManager.STREAM_MUSIC));
			assertFalse (tone.isFinished ());
			assertEquals (1, written.size ());
			assertEquals (AudioTrack.PLAYSTATE_PLAYING, track.getPlayState ());

			tone.release ();
			// Releasing the generator releases its track, which leaves it uninitialized.
			assertEquals (AudioTrack.STATE_UNINITIALIZED, track.getState ());
		}
		finally
		{
			ShadowAudioTrack.removeAudioDataListener (listener);
		}
	}
}
