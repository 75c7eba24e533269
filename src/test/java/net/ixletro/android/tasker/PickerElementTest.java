/*
 * Drives PickerElement through its ElementData params, the NumberPicker it binds, and the
 * ValueSelected events it sends to an ElementCallback. Params p0 to p5 hold name, minimum,
 * maximum, start value, wrap flag and format ordinal, and bind builds the picker from them.
 * Private NumberPicker methods are called by reflection to act as typing and scroll gestures. The
 * looper is advanced so that delayed settle work runs.
 */
package net.ixletro.android.tasker;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class PickerElementTest
{
	private final Context ctx = RuntimeEnvironment.getApplication ();
	private final List<Bundle> fired = new ArrayList<> ();
	/**
	 * Any event other than ValueSelected fails the test at once; each fired variable bundle is
	 * kept in order for later checks.
	 */
	private final ElementCallback callback = (element, event, vars) -> { assertEquals (EventType.ValueSelected, event); fired.add (vars); };

	private static PickerElement picker (String min, String max, String value, String wrap, int format)
	{
		ElementData data = new ElementData ("PickerElement", 1);
		data.putString ("p0", "pick");
		data.putString ("p1", min);
		data.putString ("p2", max);
		data.putString ("p3", value);
		data.putString ("p4", wrap);
		data.putString ("p5", String.valueOf (format));
		return new PickerElement (data);
	}

	private static EditText input (NumberPicker np)
	{
		for (int i = 0; i < np.getChildCount (); i++)
			if (np.getChildAt (i) instanceof EditText)
				return (EditText) np.getChildAt (i);
		// Null when no child is an EditText.
		return null;
	}

	// as the widget does when a value is typed or stepped
	private static void userSets (NumberPicker np, int value)
	{
		// Passing true for notify makes the picker call its value-change listener, as a user
		// change would.
		ReflectionHelpers.callInstanceMethod (np, "setValueInternal", ClassParameter.from (int.class, value), ClassParameter.from (boolean.class, true));
	}

	private static void scrollState (NumberPicker np, int state)
	{
		ReflectionHelpers.callInstanceMethod (np, "onScrollStateChange", ClassParameter.from (int.class, state));
	}

	@Test
	public void viewTakesRangeWrapValueAndPrefixFormat ()
	{
		PickerElement el = picker ("0", "100", "7", "true", FormatType.Prefix.ordinal ());
		NumberPicker np = (NumberPicker) el.bind (ctx, new Scene ("s"), new Bundle (), callback, new ElementState (), 0);

		assertEquals (0, np.getMinValue ());
		assertEquals (100, np.getMaxValue ());
		assertEquals (7, np.getValue ());
		assertTrue (np.getWrapSelectorWheel ());
		assertTrue (np.isEnabled ());
		// Prefix pads to the digit count of the maximum: 7 with a maximum of 100 shows as 007.
		// getValueText keeps the bare number.
		assertEquals ("007", input (np).getText ().toString ());
		assertEquals ("7", el.getValueText (ctx));

		PickerElement plain = picker ("0", "100", "7", "false", FormatType.Plain.ordinal ());
		NumberPicker np2 = (NumberPicker) plain.bind (ctx, new Scene ("s"), new Bundle (), callback, new ElementState (), 0);
		assertEquals ("7", input (np2).getText ().toString ());
		assertFalse (np2.getWrapSelectorWheel ());
	}

	@Test
	public void readOnlyBlocksTypingAndChanges ()
	{
		PickerElement el = picker ("1", "9", "3", "true", 0);
		// A last bind argument of 2 gives a picker that is disabled and whose text field takes no
		// keys, no focus and no input type.
		NumberPicker np = (NumberPicker) el.bind (ctx, new Scene ("s"), new Bundle (), callback, new ElementState (), 2);

		assertFalse (np.isEnabled ());
		EditText et = input (np);
		assertNull (et.getKeyListener ());
		assertFalse (et.isFocusable ());
		assertEquals (InputType.TYPE_NULL, et.getInputType ());
	}

	@Test
	public void tapFiresOnceAndScrollFiresOnceAfterSettling ()
	{
		Activity act = Robolectric.buildActivity (Activity.class).setup ().get ();
		PickerElement el = picker ("0", "20", "5", "false", 0);
		NumberPicker np = (NumberPicker) el.bind (act, new Scene ("s"), new Bundle (), callback, new ElementState (), 0);
		// the settle task runs on the view's handler, which a shown picker has
		act.setContentView (np);

		// a scroll that ends where it began fires nothing
		scrollState (np, NumberPicker.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		// Going from touch scroll back to idle with no value change fires nothing, even after the
		// settle delay.
		scrollState (np, NumberPicker.OnScrollListener.SCROLL_STATE_IDLE);
		ShadowLooper.idleMainLooper (200, TimeUnit.MILLISECONDS);
		assertTrue (fired.isEmpty ());

		// A change outside a scroll fires at once with the old and new values.
		userSets (np, 6);
		assertEquals (1, fired.size ());
		assertEquals ("5", fired.get (0).getString ("%old_val"));
		assertEquals ("6", fired.get (0).getString ("%new_val"));

		scrollState (np, NumberPicker.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		userSets (np, 7);
		userSets (np, 8);
		// Changes during a scroll are held back. Going idle alone fires nothing until the delayed
		// task runs. Then one event reports the value before the scroll, 6, and the last value, 8,
		// skipping 7.
		scrollState (np, NumberPicker.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals (1, fired.size ());
		ShadowLooper.idleMainLooper (200, TimeUnit.MILLISECONDS);
		assertEquals (2, fired.size ());
		assertEquals ("6", fired.get (1).getString ("%old_val"));
		assertEquals ("8", fired.get (1).getString ("%new_val"));

		// Setting the value from code fires too, and moves the bound view.
		el.setCurrentValue (12);
		assertEquals (3, fired.size ());
		assertEquals ("8", fired.get (2).getString ("%old_val"));
		assertEquals ("12", fired.get (2).getString ("%new_val"));
		assertEquals (12, np.getValue ());
		assertEquals ("12", el.getValueText (ctx));

		el.unbind ();
		// After unbind the value still changes, but no event fires.
		el.setCurrentValue (3);
		assertEquals (3, fired.size ());
		assertEquals ("3", el.getValueText (ctx));
	}

	@Test
	public void restoreValueResolvesVariablesAndKeepsTheOldValueOtherwise ()
	{
		Bundle vars = new Bundle ();
		vars.putString ("%start", "9");

		PickerElement el = picker ("0", "20", "%start", "false", 0);
		// The start param %start resolves against vars to 9.
		el.restoreValue (ctx, vars);
		assertEquals ("9", el.getValueText (ctx));

		el.setParam (3, "%unset");
		// An unset variable leaves the previous value, 9, in place; the literal 4 below replaces
		// it.
		el.restoreValue (ctx, vars);
		assertEquals ("9", el.getValueText (ctx));

		el.setParam (3, "4");
		el.restoreValue (ctx, vars);
		assertEquals ("4", el.getValueText (ctx));
	}

	@Test
	public void saveLoadAndCopyKeepEveryParam ()
	{
		PickerElement el = picker ("2", "50", "%v", "true", 1);
		el.setGeometry (Orientation.Port, 0, 0, 30, 90);
		PickerElement copy = (PickerElement) el.copy (false);
		// Copying and then saving must carry all six params, including the unresolved %v, and the
		// geometry. Format ordinal 1 reads back as Prefix.
		ElementData saved = copy.toData (0);

		assertEquals ("PickerElement", saved.getName ());
		for (int i = 0; i < 6; i++)
			assertEquals (el.getStringParam (i), new PickerElement (saved).getStringParam (i));
		assertEquals (2, copy.getMinValue ());
		assertEquals (50, copy.getMaxValue ());
		assertEquals (FormatType.Prefix, copy.getFormatType ());
		assertEquals (90, copy.getElementHeight ());
	}
}
