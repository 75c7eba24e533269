/*
 * Sets the camera op to ignored for this app's uid and package in the shadow AppOpsManager. It
 * then checks that AppOpsReflector.checkOp returns that mode, and returns the allowed mode for
 * fine location, an op that was left unset.
 */
package net.ixletro.android.tasker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Process;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppOpsReflectorTest
{
	@Test
	public void checkOpReturnsTheModeTheSystemReports ()
	{
		Context ctx = RuntimeEnvironment.getApplication ();
		AppOpsManager ops = (AppOpsManager) ctx.getSystemService (Context.APP_OPS_SERVICE);
		String pkg = ctx.getPackageName ();
		int uid = Process.myUid ();
		shadowOf (ops).setMode (AppOpsManager.OPSTR_CAMERA, uid, pkg, AppOpsManager.MODE_IGNORED);

		assertTrue (AppOpsReflector.isAvailable (ctx));
		// The service object that checkOp makes its calls through.
		Object service = AppOpsReflector.getAppOpsService (ctx);
		assertEquals (AppOpsManager.MODE_IGNORED, AppOpsReflector.checkOp (service, AppOpsManager.OPSTR_CAMERA, uid, pkg));
		assertEquals (AppOpsManager.MODE_ALLOWED, AppOpsReflector.checkOp (service, AppOpsManager.OPSTR_FINE_LOCATION, uid, pkg));
		// a failed call counts as 2
		assertEquals (2, AppOpsReflector.checkOp (null, AppOpsManager.OPSTR_CAMERA, uid, pkg));
	}
}
