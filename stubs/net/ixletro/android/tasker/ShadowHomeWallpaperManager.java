package net.ixletro.android.tasker;

import android.app.IWallpaperManager;
import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the wallpaper service. Robolectric's own shadow of WallpaperManager cannot load
 * on Android 35 (it names a class of a later Android), so it keeps the bitmap last set instead.
 * Registered for the tests in robolectric.properties.
 */
@Implements(WallpaperManager.class)
public class ShadowHomeWallpaperManager
{
	public static Bitmap bitmap = null;

	@Implementation
	protected void __constructor__ (IWallpaperManager service, Context context, Handler handler)
	{
	}

	@Implementation
	protected int setBitmap (Bitmap fullImage, Rect visibleCropHint, boolean allowBackup, int which)
	{
		bitmap = fullImage;
		// Returns a fixed id 1, where Android returns the new wallpaper's id.
		return 1;
	}
}
