package net.ixletro.android.tasker;

import android.hardware.Camera;

/**
 * Opens the default camera; the caller releases it.
 */
public final class CameraProxy
{
	/**
	 * Returns null, logged, when the camera cannot be opened.
	 */
	public static Camera open (String tag, String callerLabel)
	{
		Camera camera = null;

		try
		{
			// Any exception, such as a camera in use, becomes a logged null. Also null where the
			// device has no back-facing camera.
			camera = Camera.open ();
		}
		catch (Exception e)
		{
			Logger.warn (tag, callerLabel + ": camera open: " + e.toString ());
		}

		return camera;
	}
}
