/*
 * Checks the image actions that scripts drive through ScriptRunner: loading a picture into one
 * held image, editing it, saving it in the format its file extension names, taking a photo and
 * setting the wallpaper. GraphicsMode NATIVE makes Robolectric encode, decode and draw real
 * pixels, so the assertions can read colours back from the written files. Each instance writes
 * into its own temporary folder, which scripts reach as root.
 */
package net.ixletro.android.tasker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageActionsTest
{
	private final Application app = RuntimeEnvironment.getApplication ();
	private final File root;
	private final Bundle locals = new Bundle ();

	public ImageActionsTest () throws Exception
	{
		root = Files.createTempDirectory ("images").toFile ();
		locals.putString ("%root", root.getPath ());
	}

	/**
	 * A 40x20 PNG, its left half red and its right half blue.
	 */
	private File picture () throws Exception
	{
		// eraseColor fills the whole bitmap blue, then the loop paints columns 0–19 of all 20 rows
		// red, leaving columns 20–39 blue.
		Bitmap b = Bitmap.createBitmap (40, 20, Bitmap.Config.ARGB_8888);
		b.eraseColor (Color.BLUE);
		for (int x = 0; x < 20; x++)
			for (int y = 0; y < 20; y++)
				b.setPixel (x, y, Color.RED);
		File f = new File (root, "in.png");
		try (FileOutputStream out = new FileOutputStream (f))
		{
			// PNG is lossless and ignores the quality hint, so every pixel colour survives
			// exactly.
			b.compress (Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}

	@Test
	public void loadAndSaveAsTheExtensionSays () throws Exception
	{
		picture ();
		Files.write (new File (root, "text.png").toPath (), "no picture".getBytes ());
		// A .png file holding text fails to load and gives false. After in.png loads, out.jpg is
		// saved at quality 90 and out.png with the third argument true, after which a further save
		// returns false because no image is held any more.
		ScriptRunner.succeeds ("setLocal('text', '' + loadImage(root + '/text.png'));\nloadImage(root + '/in.png');\n"
			+ "saveImage(root + '/out.jpg', 90, false);\nsaveImage(root + '/out.png', 100, true);\n"
			+ "setLocal('dropped', '' + saveImage(root + '/again.png', 100, true));", locals);
		assertEquals ("false", locals.getString ("%text"));
		assertEquals ("false", locals.getString ("%dropped"));
		// The PNG keeps the full width of 40 and the red at (5,5). The JPEG is checked only for
		// its MIME type and its height of 20.
		Bitmap png = BitmapFactory.decodeFile (new File (root, "out.png").getPath ());
		assertEquals (40, png.getWidth ());
		assertEquals (Color.RED, png.getPixel (5, 5));
		BitmapFactory.Options jpeg = new BitmapFactory.Options ();
		BitmapFactory.decodeFile (new File (root, "out.jpg").getPath (), jpeg);
		assertEquals ("image/jpeg", jpeg.outMimeType);
		assertEquals (20, jpeg.outHeight);
	}

	@Test
	public void editsChangeTheHeldImage () throws Exception
	{
		picture ();
		// The first save drops any held image, so flipImage has nothing to work on and gives false
		// before in.png is loaded.
		ScriptRunner.succeeds ("saveImage(root + '/drop.png', 100, true);\nsetLocal('none', '' + flipImage(true));\n"
			+ "loadImage(root + '/in.png');\nflipImage(true);\ncropImage(0, 50, 0, 50);\nrotateImage('right', 90);\n"
			+ "resizeImage(5, 10);\nfilterImage('grey', 200);\nsaveImage(root + '/out.png', 100, false);", locals);
		assertEquals ("false", locals.getString ("%none"));
		// the flip brings blue to the left, the crop keeps its top-left quarter
		Bitmap out = BitmapFactory.decodeFile (new File (root, "out.png").getPath ());
		// Sizes: the 50% crop of 40x20 gives 20x10, the quarter turn gives 10x20, and resizeImage
		// makes it 5x10.
		assertEquals (5, out.getWidth ());
		assertEquals (10, out.getHeight ());
		// The kept pixels are pure blue (0, 0, 255); 255 / 3 = 85 in each channel is the grey this
		// filter produced.
		assertEquals (Color.rgb (85, 85, 85), out.getPixel (2, 5));

		// The image is still held from the previous script, so these filters act on the grey
		// result: alpha ends at 100, and ered leaves red about 100 above green, within 2.
		ScriptRunner.succeeds ("filterImage('alpha', 100);\nfilterImage('ered', 100);\nsaveImage(root + '/out.png', 100, true);", locals);
		int pixel = BitmapFactory.decodeFile (new File (root, "out.png").getPath ()).getPixel (2, 5);
		assertEquals (100, Color.alpha (pixel));
		assertEquals (100, Color.red (pixel) - Color.green (pixel), 2);
	}

	@Test
	public void takePhotoWritesThePictureAndScansIt () throws Exception
	{
		// The photo is written as a 64x48 JPEG, and a media scanner broadcast carries the photo's
		// file URI.
		ScriptRunner.succeeds ("takePhoto(0, root + '/photo.jpg', '64x48', true);", locals);
		File photo = new File (root, "photo.jpg");
		Bitmap b = BitmapFactory.decodeFile (photo.getPath ());
		assertEquals (64, b.getWidth ());
		assertEquals (48, b.getHeight ());
		Intent scan = shadowOf (app).getBroadcastIntents ().stream ().filter (i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals (i.getAction ())).findFirst ().get ();
		assertEquals (Uri.fromFile (photo), scan.getData ());
	}

	@Test
	public void setWallpaperSetsTheFilesPicture () throws Exception
	{
		picture ();
		ScriptRunner.succeeds ("setWallpaper(root + '/in.png');", locals);
		// Pixel (30,5) lies in the right half, which picture() made blue, so the wallpaper keeps
		// the file's orientation and width.
		Bitmap wallpaper = ShadowHomeWallpaperManager.bitmap;
		assertEquals (40, wallpaper.getWidth ());
		assertEquals (Color.BLUE, wallpaper.getPixel (30, 5));
	}
}
