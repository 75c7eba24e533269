package net.ixletro.android.tasker;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * A rectangle. Its colour spec is its description; the style paints it filled, outlined or both,
 * with the scale as the outline's width, and the text style is that of its paint.
 */
public final class RectShape extends ShapeHolder
{
	/**
	 * The outline width in pixels; Paint draws a width of 0 as a hairline.
	 */
	private int scale = 0;
	/**
	 * A Typeface style constant such as Typeface.BOLD, at the same index as its name in
	 * getTextStyleNames.
	 */
	private int textStyle = Typeface.NORMAL;

	public RectShape (String colour)
	{
		setDescription (colour);
	}

	/**
	 * In the order of the Typeface styles.
	 */
	public static String[] getTextStyleNames (Resources res)
	{
		return res.getStringArray (R.array.text_styles);
	}

	public int getScale ()
	{
		return scale;
	}

	public void setScale (int scale)
	{
		this.scale = scale;
	}

	public int getTextStyle ()
	{
		return textStyle;
	}

	public void setTextStyle (int textStyle)
	{
		this.textStyle = textStyle;
	}

	/**
	 * Null when the size is empty or the colour spec is no colour.
	 */
	public Bitmap renderBitmap (Context context, int width, int height, int renderFlags, String cacheKey)
	{
		// createBitmap throws for a zero or negative side, so return null first.
		if (width <= 0 || height <= 0)
			return null;

		Paint paint = new Paint (Paint.ANTI_ALIAS_FLAG);
		try
		{
			paint.setColor (ColorUtils.parseColor (getDescription ()));
		}
		catch (IllegalArgumentException e)
		{
			Logger.warn ("RectShape", cacheKey + ": bad colour " + getDescription ());
			return null;
		}
		// This maps by ordinal, so the shape's style enum must keep Paint.Style's order: FILL,
		// STROKE, FILL_AND_STROKE.
		paint.setStyle (Paint.Style.values ()[getStyle ().ordinal ()]);
		paint.setStrokeWidth (scale);
		paint.setTypeface (Typeface.defaultFromStyle (textStyle));

		Bitmap bitmap = Bitmap.createBitmap (width, height, Bitmap.Config.ARGB_8888);
		// The stroke is centred on the rectangle's edges, so half of a wide outline falls outside
		// the bitmap.
		new Canvas (bitmap).drawRect (0, 0, width, height, paint);

		return bitmap;
	}
}
