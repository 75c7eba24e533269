/*
 * Checks under Robolectric that BluetoothReflector finds the host's default adapter, reports LE
 * scanning as possible, and starts and stops an LE scan on that adapter, with each step confirmed
 * through the adapter shadow's set of registered scan callbacks.
 */
package net.ixletro.android.tasker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BluetoothReflectorTest
{
	@Test
	public void leScanStartsAndStopsOnTheHostsAdapter ()
	{
		assertTrue (BluetoothReflector.hasDefaultAdapter ());
		assertTrue (BluetoothReflector.canScanLe ());

		BluetoothAdapter adapter = BluetoothReflector.getDefaultAdapter ();
		assertSame (BluetoothAdapter.getDefaultAdapter (), adapter);

		// An empty callback is enough here: the test only looks for this object in the shadow's
		// callback set after the start and for an empty set after the stop, not for any scan
		// results.
		BluetoothAdapter.LeScanCallback callback = (device, rssi, record) -> { };
		assertTrue (BluetoothReflector.startLeScan (adapter, callback));
		assertTrue (shadowOf (adapter).getLeScanCallbacks ().contains (callback));

		BluetoothReflector.stopLeScan (adapter, callback);
		assertTrue (shadowOf (adapter).getLeScanCallbacks ().isEmpty ());
	}
}
