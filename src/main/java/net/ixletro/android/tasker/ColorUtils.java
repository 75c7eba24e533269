package net.ixletro.android.tasker;

import android.graphics.Color;

/**
 * Colours as the app writes them: #AARRGGBB.
 */
public final class ColorUtils
{
	public static String toColorString (int color)
	{
		// Always eight digits, alpha first: opaque red 0xFFFF0000 gives #FFFF0000.
		return String.format ("#%08X", color);
	}

	public static int parseColor (String spec)
	{
		return Color.parseColor (spec);
	}
}
