/*
 * Checks that CellInfoReflector reports itself available on the test platform and that
 * isRegistered returns each GSM cell's own registered flag, true for one cell and false for the
 * other.
 */
package net.ixletro.android.tasker;

import static org.junit.Assert.*;

import android.telephony.CellInfoGsm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CellInfoReflectorTest
{
	@Test
	public void isRegisteredFollowsTheCell ()
	{
		CellInfoGsm registered = new CellInfoGsm ();
		registered.setRegistered (true);
		CellInfoGsm other = new CellInfoGsm ();
		other.setRegistered (false);

		assertTrue (CellInfoReflector.isAvailable ());
		assertTrue (CellInfoReflector.isRegistered (registered));
		assertFalse (CellInfoReflector.isRegistered (other));
	}
}
