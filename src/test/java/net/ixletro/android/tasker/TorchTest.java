/*
 * Registers one camera, id 0, both with the camera2 manager shadow and as legacy camera info, then
 * checks the Torch support tests and turns the torch on and off through CameraReflector, reading
 * the result from the shadow.
 */
package net.ixletro.android.tasker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCameraCharacteristics;

@RunWith(RobolectricTestRunner.class)
public class TorchTest
{
	@Test
	public void torchChecksAndSwitchFollowTheHostsCameras ()
	{
		Context ctx = RuntimeEnvironment.getApplication ();
		CameraManager mgr = (CameraManager) ctx.getSystemService (Context.CAMERA_SERVICE);
		// Both APIs get a camera, so the checks that go through either one find a device.
		shadowOf (mgr).addCamera ("0", ShadowCameraCharacteristics.newCameraCharacteristics ());
		ShadowCamera.addCameraInfo (0, new Camera.CameraInfo ());

		assertTrue (Torch.isSupported ());
		assertTrue (Torch.hasTorchDevice (ctx));
		assertTrue (Torch.hasCamera ());
		assertTrue (Torch.isAvailable (ctx));
		assertFalse (Torch.isOn (ctx));

		Object service = CameraReflector.getCameraService (ctx);
		assertArrayEquals (new String[]{"0"}, CameraReflector.getCameraIdList (service));
		// The reflected torch call reaches the shadow CameraManager, whose torch mode for id 0
		// follows each call.
		assertTrue (CameraReflector.setTorchMode (service, "0", true));
		assertTrue (shadowOf (mgr).getTorchMode ("0"));
		assertTrue (CameraReflector.setTorchMode (service, "0", false));
		assertFalse (shadowOf (mgr).getTorchMode ("0"));
	}
}
