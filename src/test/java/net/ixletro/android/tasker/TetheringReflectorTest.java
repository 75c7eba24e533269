package net.ixletro.android.tasker;

import static org.junit.Assert.*;

import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TetheringReflectorTest
{
	@Test
	public void checksAndCallsAnswerWhatTheHostAllows ()
	{
		Context ctx = RuntimeEnvironment.getApplication ();
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService (Context.CONNECTIVITY_SERVICE);

		// this host has no Wi-Fi AP control, no USB tethering below SDK 16 and no hidden radio call
		assertFalse (TetheringReflector.isTetheringAvailable (ctx));
		assertFalse (TetheringReflector.hasUsbTethering (ctx));
		assertFalse (TetheringReflector.isSetRadioAvailable ());
		// Without the hidden call, setRadio returns false rather than throwing.
		assertFalse (TetheringReflector.setRadio (cm, 0, true));

		// SDK 35 has the hidden getter of mobile data but no setter
		assertTrue (TetheringReflector.isMobileDataControllable ());
		assertFalse (TetheringReflector.isMobileDataAvailable ());
		// With no setter, the toggle must leave the value as it was and must not throw.
		boolean before = TetheringReflector.getMobileDataEnabled (cm);
		TetheringReflector.setMobileDataEnabled (cm, !before);
		assertEquals (before, TetheringReflector.getMobileDataEnabled (cm));
	}
}
