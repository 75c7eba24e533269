/*
 * Robolectric tests that run scene scripting calls through ScriptRunner and check the windows,
 * views and event tasks that SceneDisplay produces. Before each test, writeScene saves a data file
 * holding a scene named Panel with five elements and four tasks, each task writing a value to its
 * own file under the app's files directory. read then waits for such a file to gain content. After
 * each test, quietHost clears the ScriptRunner.onIdle hook and destroys Panel, so state held
 * statically by ScriptRunner and SceneDisplay does not carry into the next test. The dialog tests
 * set onIdle to play the user, acting on the latest dialog's views while the script waits.
 */
package net.ixletro.android.tasker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class SceneDisplayTest
{
	private final Application app = RuntimeEnvironment.getApplication ();
	/**
	 * Shared by every scriptlet run in one test, and each run reads and changes it, so
	 * setLocal('x', ...) in a script shows up here under %x.
	 */
	private final Bundle locals = new Bundle ();

	/**
	 * The same path goes into the saved tasks and into read, so a task's output and its check meet
	 * at one file.
	 */
	private File out (String name)
	{
		return new File (app.getFilesDir (), name);
	}

	private String read (String name) throws Exception
	{
		// Event tasks finish only while the main looper is idled, so this waits through idleUntil,
		// up to its 20 s limit, for the file to be non-empty; a file that never fills fails with
		// its name.
		assertTrue (name, ScriptRunner.idleUntil (() -> out (name).length () > 0));
		return new String (Files.readAllBytes (out (name).toPath ()));
	}

	/**
	 * Gives every element the same layout, 200 by 50 in portrait and 240 by 40 in landscape at the
	 * given top, attaches the event task when one is given, and tags the saved form with scene
	 * Panel. elementChangesShowOnTheViews relies on the landscape width 240.
	 */
	private static <T extends BaseElement> ElementData place (T element, int top, EventType event, String task)
	{
		element.setGeometry (Orientation.Port, 0, top, 200, 50);
		element.setGeometry (Orientation.Land, 0, top, 240, 40);
		if (event != null)
			element.setEventTask (event, task);
		ElementData data = element.toData (0);
		data.putString ("scene", "Panel");
		return data;
	}

	/**
	 * Scene Panel: a text, a rectangle, a number picker and its properties, each event with a task
	 * that writes its variable to a file.
	 */
	@Before
	public void writeScene () throws Exception
	{
		// The 300 by 400 size is what the dialog test expects for both the window and the root
		// view.
		ElementData scene = new ElementData (TaskerData.SCENE_TYPE, 1);
		scene.putString ("name", "Panel");
		scene.putInt ("w", 300);
		scene.putInt ("h", 400);
		scene.putString ("bg", "#FF202020");
		PickerElement picker = new PickerElement ();
		picker.setParam (0, "Picker");
		PropertiesElement properties = new PropertiesElement ("Panel");
		properties.setHint ("one, two");
		// The properties element gets the Key task through place, and its item-selected task and a
		// key filter of volume_up with consumption on are written straight into its saved form.
		ElementData props = place (properties, 0, EventType.Key, "Keyed");
		props.putString ("evItemSelected", "Item");
		props.putString ("evKey.keys", "volume_up");
		props.putInt ("evKey.consume", 1);
		// Order matters: the rectangle is the second element, which the events test reaches as
		// getElements().get(1). Each task writes a fixed text or its event variable (%new_val,
		// %key_code, %tap_label) to its own file.
		ScriptRunner.writeData (scene, place (new TextElement ("Label", "Hi"), 0, null, null), place (new RectElement (), 60, EventType.Click, "Tapped"),
			place (picker, 120, EventType.ValueSelected, "Picked"), props, place (new ButtonElement ("Go", "Go"), 180, null, null),
			ScriptRunner.task ("Tapped", ScriptRunner.write (out ("tap"), "tap")), ScriptRunner.task ("Picked", ScriptRunner.write (out ("pick"), "%new_val")),
			ScriptRunner.task ("Keyed", ScriptRunner.write (out ("key"), "%key_code")), ScriptRunner.task ("Item", ScriptRunner.write (out ("item"), "%tap_label")));
	}

	@After
	public void quietHost () throws Exception
	{
		// Cleared first so a leftover hook cannot act during the idling below or in the next test;
		// idling after destroy lets main-thread work posted by it run.
		ScriptRunner.onIdle = null;
		SceneDisplay.destroy ("Panel");
		ShadowLooper.idleMainLooper ();
	}

	/**
	 * An overlay scene is added through the window manager, so its Robolectric shadow lists the
	 * overlay's views.
	 */
	private List<View> overlays ()
	{
		return ((ShadowWindowManagerImpl) Shadow.extract (app.getSystemService (Context.WINDOW_SERVICE))).getViews ();
	}

	/**
	 * Returns null once the scene is hidden, as the first test checks after hideScene.
	 */
	private static View view (String element)
	{
		return SceneDisplay.get ("Panel").scene.getElement (element).getElementView ();
	}

	@Test
	public void scenesAreCreatedShownHiddenAndDestroyed () throws Exception
	{
		// createScene on a name with no saved scene gives false, turned into text in %none; Panel
		// is then built from the saved data and shown as an overlay.
		ScriptRunner.succeeds ("setLocal('none', '' + createScene('None'));\ncreateScene('Panel');\nshowScene('Panel', 'overlay', 0, 0, true, false);", locals);
		assertEquals ("false", locals.getString ("%none"));
		assertEquals (1, overlays ().size ());
		assertEquals ("Hi", ((TextView) view ("Label")).getText ().toString ());

		ScriptRunner.succeeds ("hideScene('Panel');", locals);
		assertTrue (overlays ().isEmpty ());
		assertNull (view ("Label"));

		// Showing Panel again, now as a dialog, works after hideScene, so hiding kept the scene.
		ScriptRunner.succeeds ("showScene('Panel', 'dialog', 0, 0, true, false);", locals);
		Dialog dialog = ShadowDialog.getLatestDialog ();
		assertTrue (dialog.isShowing ());
		assertEquals (WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, dialog.getWindow ().getAttributes ().type);
		// the dialog's window has the scene's size, as the overlay has
		assertEquals (300, dialog.getWindow ().getAttributes ().width);
		assertEquals (400, dialog.getWindow ().getAttributes ().height);
		// and the scene's root view is laid out at that size: no title or frame takes room from it
		ShadowLooper.idleMainLooper ();
		// Layout runs on the main looper, so sizes are read only after the idle above; the label's
		// parent is the scene's root view.
		View root = (View) view ("Label").getParent ();
		assertEquals (300, root.getWidth ());
		assertEquals (400, root.getHeight ());
		// Unlike hideScene, destroyScene dismisses the dialog and removes Panel from SceneDisplay.
		ScriptRunner.succeeds ("destroyScene('Panel');", locals);
		assertFalse (dialog.isShowing ());
		assertNull (SceneDisplay.get ("Panel"));
	}

	@Test
	public void elementChangesShowOnTheViews () throws Exception
	{
		// One scriptlet makes every change in order, so the later checks show that a later change
		// keeps what an earlier one set. elemText on the unknown element Nope gives false into
		// %missing.
		ScriptRunner.succeeds ("showScene('Panel', 'dialog', 0, 0, true, false);\nelemText('Panel', 'Label', 'end', ' there');\n"
			+ "elemTextColour('Panel', 'Label', '#FFFF0000');\nelemBackColour('Panel', 'Picker', '#FF00FF00', '');\n"
			+ "elemBorder('Panel', 'Label', 3, '#FF0000FF');\nelemTextSize('Panel', 'Label', 20);\n"
			+ "elemPosition('Panel', 'Label', 'port', 50, 70, 300);\nelemVisibility('Panel', 'Picker', false, 0);\n"
			+ "elemPosition('Panel', 'Label', 'land', 10, 20, 0);\nelemTextSize('Panel', 'Go', 9);\nelemText('Panel', 'Go', 'replace', 'Went');\n"
			+ "setLocal('missing', '' + elemText('Panel', 'Nope', 'replace', 'x'));", locals);
		ShadowLooper.idleMainLooper ();
		TextView label = (TextView) view ("Label");
		assertEquals ("Hi there", label.getText ().toString ());
		assertEquals (Color.RED, label.getCurrentTextColor ());
		// Text size is in scaled pixels, so 20 becomes 20 times scaledDensity pixels.
		assertEquals (20f * label.getResources ().getDisplayMetrics ().scaledDensity, label.getTextSize (), 0.1f);
		// The border is drawn through a GradientDrawable background.
		assertTrue (label.getBackground () instanceof android.graphics.drawable.GradientDrawable);
		FrameLayout.LayoutParams at = (FrameLayout.LayoutParams) label.getLayoutParams ();
		// The port position 50,70 shows as the label's margins; the land position set afterwards
		// does not replace them.
		assertEquals (50, at.leftMargin);
		assertEquals (70, at.topMargin);
		assertEquals (View.GONE, view ("Picker").getVisibility ());
		assertEquals ("false", locals.getString ("%missing"));
		// a position keeps the orientation's own size; a new text keeps the text size set before
		assertEquals (240, SceneDisplay.get ("Panel").scene.getElement ("Label").getWidth (Orientation.Land));
		TextView go = (TextView) view ("Go");
		assertEquals ("Went", go.getText ().toString ());
		// Go's size 9 survives the later replace of its text.
		assertEquals (9f * go.getResources ().getDisplayMetrics ().scaledDensity, go.getTextSize (), 0.1f);
	}

	@Test
	public void eventsRunTheirTasksWithTheirVariables () throws Exception
	{
		// The activity mode only records a started intent under Robolectric, so the activity is
		// built from that intent to bring the scene up.
		ScriptRunner.succeeds ("showScene('Panel', 'activity', 0, 0, false, true);", locals);
		SceneActivity activity = Robolectric.buildActivity (SceneActivity.class, shadowOf (app).getNextStartedActivity ()).setup ().get ();
		ShadowLooper.idleMainLooper ();

		// The second element is the rectangle, whose Click task writes tap.
		SceneDisplay.get ("Panel").scene.getElements ().get (1).getElementView ().performClick ();
		assertEquals ("tap", read ("tap"));
		NumberPicker picker = (NumberPicker) view ("Picker");
		// The picker's listener is called directly with new value 7, which reaches the Picked task
		// as %new_val.
		shadowOf (picker).getOnValueChangeListener ().onValueChange (picker, 0, 7);
		assertEquals ("7", read ("pick"));
		// the saved key filter: a key not listed neither fires nor is consumed, a listed one is consumed
		assertFalse (activity.onKeyDown (KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent (KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
		// Only the listed key volume_up is consumed, and its code reaches the Keyed task as
		// %key_code.
		assertTrue (activity.onKeyDown (KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent (KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertEquals ("" + KeyEvent.KEYCODE_VOLUME_UP, read ("key"));
		// Clicking menu item 2 gives the item label two, which reaches the Item task as
		// %tap_label.
		shadowOf (activity).clickMenuItem (2);
		assertEquals ("two", read ("item"));
	}

	/**
	 * The views of the latest dialog shown, where it shows.
	 */
	private static List<View> dialogViews ()
	{
		// Empty when there is no dialog or the latest one is dismissed, so the hooks can call it
		// on every idle step.
		List<View> views = new ArrayList<> ();
		Dialog d = ShadowDialog.getLatestDialog ();
		if (d != null && d.isShowing ())
			collect (d.getWindow ().getDecorView (), views);
		return views;
	}

	/**
	 * Depth-first with each parent before its children, so edit returns the first EditText in that
	 * order.
	 */
	private static void collect (View v, List<View> views)
	{
		views.add (v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount (); i++)
				collect (((ViewGroup) v).getChildAt (i), views);
	}

	private static EditText edit ()
	{
		for (View v : dialogViews ())
			if (v instanceof EditText)
				return (EditText) v;
		return null;
	}

	/**
	 * A finger's tap at the view's middle, through its window's root view.
	 */
	private static void tap (View v)
	{
		// The view's window position plus half its size gives its centre, e.g. a view at 10,20
		// sized 100 by 40 is tapped at 60,40. Down and up share one time and place, so dispatching
		// from the root view delivers a plain tap.
		int[] at = new int[2];
		v.getLocationInWindow (at);
		float x = at[0] + v.getWidth () / 2f, y = at[1] + v.getHeight () / 2f;
		long now = SystemClock.uptimeMillis ();
		v.getRootView ().dispatchTouchEvent (MotionEvent.obtain (now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		v.getRootView ().dispatchTouchEvent (MotionEvent.obtain (now, now, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void popupEndsOnATapAndLockOnlyOnItsCode () throws Exception
	{
		// A one-element array so the hook can set it; the hook runs on each idle step while the
		// popup call waits, and taps the text only after layout has given it a width.
		boolean[] sawText = { false };
		ScriptRunner.onIdle = () ->
		{
			for (View v : dialogViews ())
				if (v instanceof TextView && "Hello there".equals (((TextView) v).getText ().toString ()) && v.getWidth () > 0)
				{
					sawText[0] = true;
					tap (v);
				}
		};
		// The run ends only after the hook's tap has ended the popup, and popup then gives true
		// into %popup.
		ScriptRunner.succeeds ("setLocal('popup', '' + popup('Note', 'Hello there', false, '', 'Popup', 30));", locals);
		assertTrue (sawText[0]);
		assertEquals ("true", locals.getString ("%popup"));

		// Counts the code entries: the first time the code field is found it gets 9999, later
		// 1234, so the lock must refuse one code and accept a later one.
		int[] tries = { 0 };
		ScriptRunner.onIdle = () ->
		{
			EditText code = edit ();
			if (code != null)
				code.setText (tries[0]++ == 0 ? "9999" : "1234");
		};
		ScriptRunner.succeeds ("setLocal('unlocked', '' + lock('Locked', '1234', false, false, false, '', 'Lock'));", locals);
		assertEquals ("true", locals.getString ("%unlocked"));
		// the wrong code left it locked
		assertTrue (tries[0] >= 2);
		// Once the lock has ended, no code field is left on screen.
		assertNull (edit ());
	}

	@Test
	public void enterKeyKeepsThePassphraseForEncryption () throws Exception
	{
		// The scriptlet reads this file's path as the local path.
		File secret = out ("secret.txt");
		Files.write (secret.toPath (), "plain".getBytes ());
		locals.putString ("%path", secret.getPath ());
		// The hook types the passphrase and ends editing with the Done action, and the key must be
		// kept as typed.
		ScriptRunner.onIdle = () ->
		{
			EditText key = edit ();
			if (key != null)
			{
				key.setText ("my pass");
				key.onEditorAction (EditorInfo.IME_ACTION_DONE);
			}
		};
		ScriptRunner.succeeds ("setLocal('entered', '' + enterKey('Key please', 'k1', false, false, '', 'Enter Key', 30));\n"
			+ "setLocal('enc', '' + encryptFile(path, 'k1', false, true));", locals);
		assertEquals ("true", locals.getString ("%entered"));
		// The passphrase is stored under the name k1, which encryptFile then uses.
		assertEquals ("my pass", Encryption.getKey ("k1"));
		assertEquals ("true", locals.getString ("%enc"));
		// The content no longer matches the plain text, so encryption ran on it.
		assertNotEquals ("plain", new String (Files.readAllBytes (secret.toPath ())));
	}
}
