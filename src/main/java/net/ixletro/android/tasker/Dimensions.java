package net.ixletro.android.tasker;

import android.content.res.Resources;

/**
 * Sizes on this device's screen.
 */
public final class Dimensions
{
	public static int dpToPx (int dp)
	{
		// Uses the system density, not a context's: 10 dp at 2.625 gives 26.
		return Math.round (dp * Resources.getSystem ().getDisplayMetrics ().density);
	}
}
