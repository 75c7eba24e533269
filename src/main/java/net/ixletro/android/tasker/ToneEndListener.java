/*
 * Sets the owning ToneGenerator's finished flag when the track reaches the notification marker
 * that play places at the tone's last frame. Periodic updates are ignored.
 */
package net.ixletro.android.tasker;

import android.media.AudioTrack;

final class ToneEndListener implements AudioTrack.OnPlaybackPositionUpdateListener
{
    final ToneGenerator tone;

    ToneEndListener(ToneGenerator tone)
    {
        this.tone = tone;
    }

    @Override
	public final void onMarkerReached(AudioTrack track) 
	{
		tone.finished = true;
	}
	
	@Override
	public final void onPeriodicNotification(AudioTrack track)	{ }
}
