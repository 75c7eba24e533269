package net.ixletro.android.tasker;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;

import java.io.ByteArrayOutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

/**
 * Stand-in for the camera device, whose pictures Robolectric's Camera leaves empty: a picture is
 * a JPEG of one solid colour at the picture size of the camera's parameters. Registered for the
 * tests in robolectric.properties.
 */
@Implements(Camera.class)
public class ShadowPictureCamera extends ShadowCamera
{
	@RealObject
	private Camera camera;

	@Implementation
	@Override
	protected void takePicture (Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg)
	{
		Camera.Size size = camera.getParameters ().getPictureSize ();
		Bitmap picture = Bitmap.createBitmap (size.width, size.height, Bitmap.Config.ARGB_8888);
		picture.eraseColor (Color.BLUE);
		ByteArrayOutputStream out = new ByteArrayOutputStream ();
		picture.compress (Bitmap.CompressFormat.JPEG, 90, out);
		// Runs the callbacks at once and never calls raw, unlike Android's camera.
		if (shutter != null)
			shutter.onShutter ();
		if (jpeg != null)
			jpeg.onPictureTaken (out.toByteArray (), camera);
	}
}
