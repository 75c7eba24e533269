package net.ixletro.android.tasker;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.media.midi.MidiDeviceInfo;
import android.media.midi.MidiManager;

/**
 * USB connections.
 */
public final class USBHandler
{
	/**
	 * The kinds of connection the USB state tells apart.
	 */
	public static String[] getConnectionNames (Resources res)
	{
		return res.getStringArray (R.array.usb_connections);
	}

	/**
	 * The first MIDI device attached, or null.
	 */
	public static MidiDeviceInfo findMidiDevice (Context context)
	{
		// MidiManager exists only from API 23 on, so older systems, and devices without the MIDI
		// feature, get null before the service is looked up.
		if (StringUtils.getSdkVersion () < 23 || !context.getPackageManager ().hasSystemFeature (PackageManager.FEATURE_MIDI))
			return null;
		MidiManager mm = (MidiManager) ServiceLocator.getService (context, Context.MIDI_SERVICE, "USBHandler", "findMidiDevice");
		MidiDeviceInfo[] devices = mm == null ? null : mm.getDevices ();
		// A missing manager and an empty device list both come out as null, so callers check one
		// case.
		return StringUtils.isEmpty (devices) ? null : devices[0];
	}
}
