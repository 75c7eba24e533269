/*
 * Checks PropertiesElement, which binds no view and instead supplies window settings, title,
 * subtitle, an item list, key handling and action entries. Tests build it from a name, or from
 * ElementData whose p-keys are edited, and bind it against a parent variable bundle. Each event
 * and variable bundle sent to the callback is recorded in two parallel lists. A shadow for
 * KeyEvent supplies key names so that key events can carry them.
 */
package net.ixletro.android.tasker;

import static org.junit.Assert.*;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowKeyEvent;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PropertiesElementTest
{
	private final Context ctx = RuntimeEnvironment.getApplication ();
	private final List<EventType> events = new ArrayList<> ();
	private final List<Bundle> vars = new ArrayList<> ();
	/**
	 * events and vars grow together, so index n in one matches index n in the other.
	 */
	private final ElementCallback callback = (element, event, v) -> { events.add (event); vars.add (v); };

	private PropertiesElement bound (ElementData data, Bundle parentVars)
	{
		PropertiesElement el = new PropertiesElement (data);
		// Each bind is checked to return null, since this element adds no view of its own.
		assertNull (el.bind (ctx, new Scene ("s"), parentVars, callback, new ElementState (), 0));
		return el;
	}

	@Test
	public void windowKindModeThemeAndColour ()
	{
		assertEquals (WindowType.ActivityFullWindow, PropertiesElement.toWindowType (WindowKind.Activity));
		// A null kind falls back to Dialog.
		assertEquals (WindowType.Dialog, PropertiesElement.toWindowType (null));
		assertEquals (WindowType.Overlay, PropertiesElement.toWindowType (WindowKind.Overlay));
		// Mode codes match Android's screen orientation values, with Unspecified as -1.
		assertEquals (-1, PropertiesElement.getModeCode (WindowMode.Unspecified));
		assertEquals (10, PropertiesElement.getModeCode (WindowMode.FullSensor));
		assertEquals (android.R.style.Theme_DeviceDefault, PropertiesElement.getThemeStyle (ThemeMode.Default));
		assertEquals (R.style.Theme_Scene_LightAB, PropertiesElement.getThemeStyle (ThemeMode.LightActionBar));

		PropertiesElement el = new PropertiesElement ("Scene One");
		assertEquals (WindowKind.Dialog, el.getWindowMode ());
		assertEquals (WindowMode.Unspecified, el.getMode ());
		assertEquals (ThemeMode.Default, el.getThemeMode ());
		// A new element's colour is 0x33FFFFFF until one is set.
		assertEquals (0x33FFFFFF, el.getColor (ctx));
		el.setColor (0xFF102030);
		assertEquals (0xFF102030, el.getColor (ctx));
		el.setWindowMode (WindowKind.Activity.ordinal ());
		assertTrue (el.isActivityMode ());
		// Param 0 offers three options.
		assertEquals (3, el.getOptions (ctx.getResources (), 0).length);
		assertEquals ("#1439", el.getDisplayName (ctx.getResources ()));

		// a colour from a variable, and the default when the variable is unset
		ElementData data = el.toData (0);
		// p2 holds the colour; a %name there is resolved from the parent bundle at bind, and with
		// %col unset the default colour comes back.
		data.putString ("p2", "%col");
		Bundle parent = new Bundle ();
		parent.putString ("%col", "#FF00FF00");
		assertEquals (0xFF00FF00, bound (data, parent).getColor (ctx));
		assertEquals (0x33FFFFFF, bound (data, new Bundle ()).getColor (ctx));
	}

	@Test
	public void titleSubtitleItemsAndTheirEvents ()
	{
		// The name given to the constructor becomes the key that resolveKey expands.
		ElementData data = new PropertiesElement ("%who's scene").toData (0);
		data.putString ("p5", "at %where");
		// Items are split at commas, trimmed and expanded: 'one, %two ,three' gives one, 2 and
		// three.
		data.putString ("p7", "one, %two ,three");
		Bundle parent = new Bundle ();
		parent.putString ("%who", "Ann");
		parent.putString ("%where", "home");
		parent.putString ("%two", "2");
		PropertiesElement el = bound (data, parent);

		assertTrue (el.hasTitle () && el.hasSubtitle ());
		assertEquals ("Ann's scene", el.resolveKey (ctx));
		assertEquals ("at home", el.resolveTitle (ctx));
		assertArrayEquals (new String[]{"one", "2", "three"}, el.splitValues (ctx, parent));

		// %tap_index and %tap_label come back as strings.
		el.fireItemSelected (1, "2");
		assertEquals (EventType.ItemSelected, events.get (0));
		assertEquals ("1", vars.get (0).getString ("%tap_index"));
		assertEquals ("2", vars.get (0).getString ("%tap_label"));

		assertFalse (el.hasIconClick ());
		// Without an IconClick task the call still returns true but fires nothing, so the event
		// count stays at one.
		assertTrue (el.fireIconClick ());
		assertEquals (1, events.size ());
		el.setEventTask (EventType.IconClick, "t");
		assertTrue (el.fireIconClick ());
		assertEquals (EventType.IconClick, events.get (1));
	}

	/**
	 * The host has no native key names: this gives them from KeyEvent's KEYCODE_ constants.
	 */
	@Implements(KeyEvent.class)
	public static class ShadowKeyNames extends ShadowKeyEvent
	{
		/**
		 * Scans KeyEvent's public int fields for one named KEYCODE_ whose value equals the code.
		 * It returns the rest of the name after those eight characters, so 24 gives VOLUME_UP.
		 * Null when no field matches.
		 */
		@Implementation
		protected static String nativeKeyCodeToString (int keyCode)
		{
			for (Field f : KeyEvent.class.getFields ())
				if (f.getName ().startsWith ("KEYCODE_") && f.getType () == int.class && ReflectionHelpers.getStaticField (KeyEvent.class, f.getName ()).equals (keyCode))
					return f.getName ().substring (8);
			return null;
		}
	}

	@Test
	@Config(shadows = ShadowKeyNames.class)
	public void keysFireWithTheirNamesAndFollowTheFilter ()
	{
		PropertiesElement el = bound (new PropertiesElement ("s").toData (0), new Bundle ());

		// With no filter, every key fires Key with its code and lower-case name, and handleKey
		// returns false.
		assertFalse (el.handleKey (KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals (EventType.Key, events.get (0));
		assertEquals ("24", vars.get (0).getString ("%key_code"));
		assertEquals ("volume_up", vars.get (0).getString ("%key_name"));

		// Filter names are split at '/' and may be lower case, with or without KEYCODE_. Matched
		// keys fire and return true; unmatched ones fire nothing and return false.
		el.setEventSpec (EventType.Key, new KeyEventFilter ("volume_down/KEYCODE_BACK", true));
		assertFalse (el.handleKey (KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals (1, events.size ());
		assertTrue (el.handleKey (KeyEvent.KEYCODE_VOLUME_DOWN));
		assertTrue (el.handleKey (KeyEvent.KEYCODE_BACK));
		assertEquals ("back", vars.get (2).getString ("%key_name"));

		// An empty filter lets every key fire again: A makes the fourth event.
		el.setEventSpec (EventType.Key, new KeyEventFilter ("", false));
		assertFalse (el.handleKey (KeyEvent.KEYCODE_A));
		assertEquals (4, events.size ());
	}

	@Test
	public void dispatchMatchReportsEachMatchingField ()
	{
		ElementData data = new PropertiesElement ("Garden").toData (0);
		data.putString ("p5", "garden lights");
		data.putString ("p7", "on,off");
		PropertiesElement el = new PropertiesElement (data);
		List<String> heard = new ArrayList<> ();
		ElementMatchListener l = new ElementMatchListener ()
		{
			public void onPromptMatch () { heard.add ("prompt"); }
			public void onTitleMatch () { heard.add ("title"); }
			public void onSubtitleMatch () { heard.add ("subtitle"); }
			public void onElementMatch () { heard.add ("element"); }
		};

		// Matching ignores case: GARDEN hits both the title and the subtitle, reported in that
		// order.
		assertTrue (el.dispatchMatch ("GARDEN", null, l));
		assertEquals (List.of ("title", "subtitle"), heard);
		// An item match is reported through onPromptMatch.
		assertTrue (el.dispatchMatch ("off", null, l));
		assertEquals ("prompt", heard.get (2));
		// No match returns false and calls no listener method.
		assertFalse (el.dispatchMatch ("zzz", null, l));
		assertEquals (3, heard.size ());
	}

	@Test
	public void actionListAndItsAdapterInBuildMode ()
	{
		ElementData data = new PropertiesElement ("s").toData (0);
		// Two entries are declared, but only e0 is filled in.
		data.putInt ("entries", 2);
		data.putString ("e0.task", "Lights");
		data.putString ("e0.label", "Lights %room");
		PropertiesElement el = new PropertiesElement (data);
		assertEquals ("Lights", el.getActionAt (0).taskName);
		// A declared entry with no data and an index past the count both give null.
		assertNull (el.getActionAt (1));
		assertNull (el.getActionAt (2));
		// With entries present, the display name gains a line with the count in brackets.
		assertEquals ("#1439\n(2)", el.getDisplayName (ctx.getResources ()));

		Bundle v = new Bundle ();
		v.putString ("%room", "hall");
		ActionEvent adapter = el.createAdapter (ctx, null, EditMode.Build, v);
		assertEquals (Strategy.None, adapter.getStrategy ());
		assertEquals (2, adapter.getCount ());
		// Labels expand variables from the bundle given to createAdapter: 'Lights %room' becomes
		// 'Lights hall'.
		assertEquals ("Lights hall", ((TextView) adapter.getView (0, null, new ListView (ctx))).getText ().toString ());
		// A second call returns the same adapter, even with no mode.
		assertSame (adapter, el.createAdapter (ctx, null, null, v));

		// Saving, loading and copying keeps all eight params and the entry list.
		PropertiesElement copy = (PropertiesElement) new PropertiesElement (el.toData (0)).copy (false);
		for (int i = 0; i < 8; i++)
			assertEquals (el.getStringParam (i), copy.getStringParam (i));
		assertEquals (2, copy.getListCount ());
		assertEquals ("Lights", copy.getActionAt (0).taskName);
	}
}
