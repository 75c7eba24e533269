/*
 * Boots the activity that the launch intent names under Robolectric with native graphics, and lets
 * the main looper drain. It then lays out the window's view tree at a fixed 480 by 800 pixels,
 * renders it to a PNG and fails if the activity finished itself while starting.
 */
package net.ixletro.android.tasker;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app as a device would, with the launcher's intent, and writes what its first screen
 * shows to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest
{
	@Test
	public void launcherActivityStartsAndShows () throws Exception
	{
		// The launch intent is looked up through the package manager instead of naming a class, so
		// the test follows whichever activity the manifest declares for the launcher; null means
		// none is declared.
		Intent launch = RuntimeEnvironment.getApplication ().getPackageManager ()
			.getLaunchIntentForPackage (RuntimeEnvironment.getApplication ().getPackageName ());
		assertNotNull (launch);

		// The class is loaded by the name in the intent's component and cast to an Activity
		// subclass; setup takes it through create, start and resume.
		Activity activity = Robolectric.buildActivity (Activity.class.getClassLoader ()
			.loadClass (launch.getComponent ().getClassName ()).asSubclass (Activity.class), launch).setup ().get ();
		// Runs the messages posted to the main looper during startup, so their effects are in the
		// view tree before it is drawn.
		ShadowLooper.idleMainLooper ();

		View root = activity.getWindow ().getDecorView ();
		// No real window sizes the decor view here, so it is measured and laid out by hand, with
		// exact specs matching the bitmap's 480 by 800.
		root.measure (View.MeasureSpec.makeMeasureSpec (480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec (800, View.MeasureSpec.EXACTLY));
		root.layout (0, 0, 480, 800);
		Bitmap shot = Bitmap.createBitmap (480, 800, Bitmap.Config.ARGB_8888);
		root.draw (new Canvas (shot));
		new File ("target").mkdirs ();
		try (FileOutputStream out = new FileOutputStream ("target/start.png"))
		{
			shot.compress (Bitmap.CompressFormat.PNG, 100, out);
		}
		// An activity that called finish while starting reports finishing here, which counts as a
		// failed start.
		assertFalse (activity.isFinishing ());
	}
}
