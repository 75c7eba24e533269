/*
 * Checks RectElement and its RectShape: the bitmap the shape draws at the element's size, option
 * lists and filter matching, the touch and click events the bound ImageView sends, and a save,
 * load and copy round trip. Native graphics mode is set so bitmaps hold real pixels that getPixel
 * can read. The shape's description holds its colour text, which drawing and the value text both
 * use.
 */
package net.ixletro.android.tasker;

import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RectElementTest
{
	/**
	 * A fresh, set-up activity for each test gives a themed context and a window for the touch
	 * test.
	 */
	private final Activity act = Robolectric.buildActivity (Activity.class).setup ().get ();
	private final List<EventType> fired = new ArrayList<> ();
	private final ElementCallback callback = (element, event, vars) -> fired.add (event);

	@Test
	public void viewShowsTheShapeDrawnAtTheElementsSize ()
	{
		RectShape shape = new RectShape ("#FF00C000");
		RectElement el = new RectElement (shape);
		el.setGeometry (Orientation.Port, 0, 0, 40, 20);

		ImageView iv = (ImageView) el.bind (act, new Scene ("s"), new Bundle (), callback, new ElementState (), 0);
		Bitmap bm = ((BitmapDrawable) iv.getDrawable ()).getBitmap ();
		assertEquals (40, bm.getWidth ());
		assertEquals (20, bm.getHeight ());
		// The middle pixel of the 40 by 20 bitmap carries the fill colour.
		assertEquals (0xFF00C000, bm.getPixel (20, 10));

		// an outline of width 4 leaves the middle empty
		shape.setStyle (ShapeStyle.Stroke);
		shape.setScale (4);
		Bitmap outline = shape.renderBitmap (act, 40, 20, 0, "k");
		assertEquals (0xFF00C000, outline.getPixel (0, 10));
		assertEquals (0, outline.getPixel (20, 10));

		// A zero width, or a description that is not a colour, draws nothing and gives null.
		assertNull (shape.renderBitmap (act, 0, 20, 0, "k"));
		assertNull (new RectShape ("no colour").renderBitmap (act, 40, 20, 0, "k"));
	}

	@Test
	public void optionNamesAndFilterOnDescriptionIconAndContent ()
	{
		RectElement el = new RectElement ();
		// Param 1 lists one name per ShapeStyle, param 7 lists type styles indexed by Typeface
		// constants, and param 3 has no list.
		assertEquals (ShapeStyle.values ().length, el.getOptions (act.getResources (), 1).length);
		assertEquals ("Bold", el.getOptions (act.getResources (), 7)[Typeface.BOLD]);
		assertNull (el.getOptions (act.getResources (), 3));

		el.getShape ().setIcon ("#FF123456");
		el.getShape ().setContent ("Content Here");
		// The filter matches, ignoring case, against the default description #77333333, the icon
		// and the content text.
		assertTrue (el.matchFilter ("77333", null));
		assertTrue (el.matchFilter ("123456", null));
		assertTrue (el.matchFilter ("content", null));
		assertFalse (el.matchFilter ("zzz", null));
		assertEquals ("#77333333", el.getValueText (act));
		// Once set, the description replaces the default colour text as the value text.
		el.setDescription ("Roof");
		assertTrue (el.matchFilter ("roof", null));
		assertEquals ("Roof", el.getValueText (act));
		assertEquals ("element_shape.html", el.getHelpPage ());
	}

	private static void touch (View v, int action, float x)
	{
		// Each event sits at y 5 with a fresh event time; x sets how far a gesture travels.
		v.dispatchTouchEvent (MotionEvent.obtain (0, SystemClock.uptimeMillis (), action, x, 5, 0));
	}

	@Test
	public void clickLongClickAndStrokeReachTheCallback ()
	{
		RectElement el = new RectElement ();
		el.setGeometry (Orientation.Port, 0, 0, 200, 50);
		el.setEventTask (EventType.Click, "t1");
		el.setEventTask (EventType.LongClick, "t2");
		el.setEventTask (EventType.Stroke, "t3");
		ImageView iv = (ImageView) el.bind (act, new Scene ("s"), new Bundle (), callback, new ElementState (), 0);
		act.setContentView (iv);

		// Click and long click each reach the callback once, in order.
		iv.performClick ();
		iv.performLongClick ();
		assertEquals (List.of (EventType.Click, EventType.LongClick), fired);

		touch (iv, MotionEvent.ACTION_DOWN, 10);
		// Press feedback halves the alpha until the finger lifts.
		assertEquals (0.5f, iv.getAlpha (), 0);
		// Moving 140 pixels between down and up counts as a stroke, not a click, so only Stroke is
		// added.
		touch (iv, MotionEvent.ACTION_UP, 150);
		assertEquals (1f, iv.getAlpha (), 0);
		assertEquals (EventType.Stroke, fired.get (2));
		assertEquals (3, fired.size ());

		// without tasks nothing is bound for clicks
		RectElement quiet = new RectElement ();
		View qv = quiet.bind (act, new Scene ("s"), new Bundle (), callback, new ElementState (), 0);
		// An element with no tasks sets no click handling, so performClick reports that nothing
		// handled it.
		assertFalse (qv.performClick ());
		assertEquals (3, fired.size ());
	}

	@Test
	public void saveLoadAndCopyKeepParamsAndShape ()
	{
		RectShape shape = new RectShape ("#FF0000FF");
		shape.setStyle (ShapeStyle.FillAndStroke);
		shape.setIcon ("#FF00FF00");
		shape.setContent ("#FFFF0000");
		shape.setExclusivity (60);
		shape.setScale (12);
		shape.setTextStyle (Typeface.ITALIC);
		RectElement el = new RectElement (shape);

		RectElement loaded = new RectElement (el.toData (0));
		RectElement copy = (RectElement) loaded.copy (false);
		// All eight params survive toData, the loading constructor and copy.
		for (int i = 0; i < 8; i++)
			assertEquals (el.getStringParam (i), copy.getStringParam (i));

		RectShape s = copy.getRectShape ();
		assertEquals (ShapeStyle.FillAndStroke, s.getStyle ());
		assertEquals ("#FF0000FF", s.getDescription ());
		assertEquals ("#FF00FF00", s.getIcon ());
		assertEquals ("#FFFF0000", s.getContent ());
		assertEquals (60, s.getExclusivity ());
		assertEquals (12, s.getScale ());
		assertEquals (Typeface.ITALIC, s.getTextStyle ());
	}
}
