package net.ixletro.android.tasker;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.net.Uri;
import android.os.ConditionVariable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The task runner's image actions: one image is held between them, loaded from the address that
 * an ImageSpec names, edited, and saved; and photos and the wallpaper.
 */
final class ImageActions
{
	private static final long PHOTO_TIMEOUT_MS = 10000;

	static Bitmap held = null;

	/**
	 * False for an address that holds no picture.
	 */
	static synchronized boolean loadImage (Context context, String uri) throws Exception
	{
		InputStream in = context.getContentResolver ().openInputStream (Uri.parse (uri));
		try
		{
			Bitmap image = BitmapFactory.decodeStream (in);
			if (image == null)
				return false;
			held = image;
			return true;
		}
		finally
		{
			in.close ();
		}
	}

	/**
	 * As PNG for a .png file, else as JPEG, at the quality given; drops the held image when asked.
	 */
	static synchronized boolean saveImage (File file, Action action) throws Exception
	{
		if (held == null)
			return false;
		boolean png = file.getName ().toLowerCase ().endsWith (".png");
		OutputStream out = new FileOutputStream (file);
		try
		{
			if (!held.compress (png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, action.getIntArg (1).getValue (), out))
				return false;
		}
		finally
		{
			out.close ();
		}
		if (action.getBoolArg (2).getValue ())
			held = null;
		return true;
	}

	/**
	 * Cuts off the percentages of the width and height given for left, right, top and bottom.
	 */
	static synchronized boolean crop (Action action)
	{
		if (held == null)
			return false;
		int w = held.getWidth (), h = held.getHeight ();
		int left = w * action.getIntArg (0).getValue () / 100, top = h * action.getIntArg (2).getValue () / 100;
		int width = w - left - w * action.getIntArg (1).getValue () / 100, height = h - top - h * action.getIntArg (3).getValue () / 100;
		if (width <= 0 || height <= 0)
			return false;
		held = Bitmap.createBitmap (held, left, top, width, height);
		return true;
	}

	static synchronized boolean resize (int width, int height)
	{
		if (held == null || width <= 0 || height <= 0)
			return false;
		held = Bitmap.createScaledBitmap (held, width, height, true);
		return true;
	}

	/**
	 * Arguments: left (1) or right (0), and the index of the angle in ActionSpecs.rotationAngles.
	 */
	static synchronized boolean rotate (Action action)
	{
		int angle = Integer.parseInt (ActionSpecs.rotationAngles[action.getIntArg (1).getValue ()]);
		Matrix matrix = new Matrix ();
		matrix.postRotate (action.getIntArg (0).getValue () == 1 ? -angle : angle);
		return transform (matrix);
	}

	/**
	 * Horizontal (0) or vertical (1).
	 */
	static synchronized boolean flip (boolean horizontal)
	{
		Matrix matrix = new Matrix ();
		matrix.preScale (horizontal ? -1 : 1, horizontal ? 1 : -1);
		return transform (matrix);
	}

	private static boolean transform (Matrix matrix)
	{
		if (held == null)
			return false;
		held = Bitmap.createBitmap (held, 0, 0, held.getWidth (), held.getHeight (), matrix, true);
		return true;
	}

	/**
	 * Each of ActionSpecs.colourNames: bw makes a pixel white whose brightness reaches the level,
	 * else black; eblue, egreen and ered add the level to their colour; grey takes the mean of the
	 * colours; alpha sets the alpha to the level.
	 */
	static synchronized boolean filter (int filter, int level)
	{
		if (held == null)
			return false;
		int w = held.getWidth (), h = held.getHeight ();
		int[] pixels = new int[w * h];
		held.getPixels (pixels, 0, w, 0, 0, w, h);
		for (int i = 0; i < pixels.length; i++)
		{
			int a = Color.alpha (pixels[i]), r = Color.red (pixels[i]), g = Color.green (pixels[i]), b = Color.blue (pixels[i]);
			int mean = (r + g + b) / 3;
			switch (ActionSpecs.colourNames[filter])
			{
				case "bw": r = g = b = mean >= level ? 255 : 0; break;
				case "eblue": b = Math.min (255, b + level); break;
				case "egreen": g = Math.min (255, g + level); break;
				case "ered": r = Math.min (255, r + level); break;
				case "grey": r = g = b = mean; break;
				default: a = level; break;
			}
			pixels[i] = Color.argb (a, r, g, b);
		}
		held = Bitmap.createBitmap (pixels, w, h, Bitmap.Config.ARGB_8888);
		return true;
	}

	/**
	 * Takes a picture with the camera of that number, at the size "WxH" where one is given, as
	 * JPEG into the file, and to the gallery's media scan when asked.
	 */
	static boolean takePhoto (Context context, int cameraId, File file, String size, boolean gallery) throws Exception
	{
		final Camera camera = Camera.open (cameraId);
		final byte[][] jpeg = new byte[1][];
		final ConditionVariable taken = new ConditionVariable ();
		try
		{
			String[] wh = size.split ("x");
			if (wh.length == 2)
			{
				Camera.Parameters params = camera.getParameters ();
				params.setPictureSize (Integer.parseInt (wh[0].trim ()), Integer.parseInt (wh[1].trim ()));
				camera.setParameters (params);
			}
			camera.setPreviewTexture (new SurfaceTexture (0));
			camera.startPreview ();
			camera.takePicture (null, null, new Camera.PictureCallback ()
			{
				@Override
				public void onPictureTaken (byte[] data, Camera c)
				{
					jpeg[0] = data;
					taken.open ();
				}
			});
			if (!taken.block (PHOTO_TIMEOUT_MS) || jpeg[0] == null || jpeg[0].length == 0)
				return false;
		}
		finally
		{
			camera.release ();
		}
		FileActions.writeBytes (file, jpeg[0]);
		return !gallery || FileActions.scanCard (context, file);
	}

	static boolean setWallpaper (Context context, File file) throws Exception
	{
		Bitmap image = BitmapFactory.decodeFile (file.getPath ());
		if (image == null)
			return false;
		WallpaperManager.getInstance (context).setBitmap (image);
		return true;
	}
}
