/*
 * Synthesizes a sine tone once in the constructor as 16-bit little-endian mono PCM at 8000 Hz and
 * plays it through a static-mode AudioTrack. The first play creates and fills the track. Later
 * plays, once ToneEndListener has set finished at the end marker, stop and rewind the same buffer
 * instead of rebuilding it. release frees the track, and the next play then builds a new one.
 */
package net.ixletro.android.tasker;

import android.media.AudioFormat;
import android.media.AudioTrack;

public final class ToneGenerator 
{
	private AudioTrack track = null;
	boolean finished = false;
	private final byte pcm[];
	private int durationMS = 0;
	
	// frequency is cycles per second. duration is in ms.
	public ToneGenerator(double freq, int duration, short ampPercent) 
	{
		Logger.log("Tone", "freq " + freq + " durMS " + duration + " amp% " + ampPercent);
		
		durationMS = duration;
		
		final int sampleRate = 8000;
		// Example: 250 ms at 8000 samples per second gives 2000 samples and a 4000-byte buffer.
		final int numSamples = durationMS * sampleRate / 1000; // ms * samples/second / 1000
	    double sample[] = new double[numSamples];
	    pcm = new byte[2 * numSamples];
	 
	    // generate a sin wave
	    double factor = 2 * Math.PI * freq / sampleRate;
	    for (int i = 0; i < numSamples; ++i) 
	    	sample[i] = Math.sin(factor * i);
	 
	    // convert to 16 bit pcm sound array, fading in and out
	    int fadeSamples = numSamples / 20;

	    int idx = 0;
	    
	    // Short.MAX_VALUE / 100 is 327 by integer division, so 100% gives a peak of 32700.
	    final short amp = (short) (Short.MAX_VALUE / 100 * ampPercent);
	    
	    for (int i = 0; i < fadeSamples;) 
	    {
	    	short val = (short) ((sample[i] * amp * i) / fadeSamples);
	    	// Low byte first, the little-endian order that ENCODING_PCM_16BIT data is written in.
	    	pcm[idx++] = (byte) (val & 0x00ff); // low byte
	    	pcm[idx++] = (byte) ((val & 0xff00) >>> 8);
	    	
	    	++i;
	    }

	    for (int i = fadeSamples; i < numSamples - fadeSamples;) 
	    {
	    	short val = (short) (sample[i] * amp);
	    	pcm[idx++] = (byte) (val & 0x00ff); // low byte
	    	pcm[idx++] = (byte) ((val & 0xff00) >>> 8);
	    	
	    	++i;
	    }

	    for (int i = numSamples - fadeSamples; i < numSamples;) 
	    {
	    	short val = (short) ((sample[i] * amp * (numSamples - i)) / fadeSamples);
	    	pcm[idx++] = (byte) (val & 0x00ff); // low byte
	    	pcm[idx++] = (byte) ((val & 0xff00) >>> 8);
	    	
	    	++i;
	    }
	}
	
	public final int getDuration() { return durationMS; }
	
	public final boolean play(int streamType)
	{
		boolean ok = false;

		try
		{
			if ((track != null) && finished)
			{
				if (track != null)
				{
					switch (track.getPlayState())
					{
					case AudioTrack.PLAYSTATE_PAUSED:
					case AudioTrack.PLAYSTATE_PLAYING:
						track.stop();
						break;
					}
					
					track.reloadStaticData();
					finished = false;
				}
			}
			else
			{
				track = new AudioTrack(streamType, 8000, 
						AudioFormat.CHANNEL_OUT_MONO,
						AudioFormat.ENCODING_PCM_16BIT, pcm.length, AudioTrack.MODE_STATIC);
				
				// The marker position counts frames, and one mono 16-bit frame is two bytes, so
				// pcm.length/2 marks the end of the tone.
				track.setNotificationMarkerPosition(pcm.length/2);
				track.setPlaybackPositionUpdateListener(new ToneEndListener(this));
				track.setStereoVolume(1.0f, 1.0f);
				track.write(pcm, 0, pcm.length);
			}
			
			track.play();
			
			ok = true;
		}
		catch (Exception e)
		{
			Logger.log("Tone", "play", e);
		}

		return ok;
	}
	
	public final void release()
	{
		if (track != null)
			track.release();
		track = null;
	}
	
	public final boolean isFinished() { return finished; }
}
