/*
 * Reports whether a Bluetooth adapter can be had and lists the names of its bonded devices, asking
 * BluetoothReflector.hasDefaultAdapter before each getDefaultAdapter call.
 */
package net.ixletro.android.tasker;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's Bluetooth.
 */
public final class BluetoothSupport
{
	public static boolean isAvailable (Context context)
	{
		// The context is not read; availability rests only on the reflector's answers.
		return BluetoothReflector.hasDefaultAdapter () && BluetoothReflector.getDefaultAdapter () != null;
	}

	/**
	 * The names of the paired devices, to choose from.
	 */
	public static String[] getDeviceNames (Resources res)
	{
		List<String> names = new ArrayList<String> ();
		BluetoothAdapter adapter = BluetoothReflector.hasDefaultAdapter () ? BluetoothReflector.getDefaultAdapter () : null;
		try
		{
			if (adapter != null)
				for (BluetoothDevice d : adapter.getBondedDevices ())
					names.add (d.getName ());
		}
		catch (SecurityException e)
		{
			// The warning is logged and any names gathered before the exception are still
			// returned.
			Logger.warn ("BluetoothSupport", e.toString ());
		}
		// With no adapter the result is an empty array, not null.
		return names.toArray (new String[0]);
	}
}
