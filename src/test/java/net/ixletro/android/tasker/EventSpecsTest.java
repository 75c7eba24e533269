/*
 * Exercises EventSpecs, the table of event codes, against a Robolectric application. It covers
 * lookups between codes, labels, categories and argument details; which codes stay enabled given
 * the host's packages, sensors, SMS handler and accessibility setting; the XML export of specs and
 * codes; and sorted or filtered event names. Plugin events are added through
 * StateRegistryTest.addPlugin before the lookups that need them. The disabled set only changes
 * through the explicit update calls, so each enabled-state assertion holds only after the update
 * call that comes before it.
 */
package net.ixletro.android.tasker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

@RunWith(RobolectricTestRunner.class)
public class EventSpecsTest
{
	private final Context ctx = RuntimeEnvironment.getApplication ();
	private final Resources res = ctx.getResources ();

	/**
	 * Registers a package with the given name and version code in the shadow package manager, so
	 * that a later updateDisabledByPackages call finds it installed at that version.
	 */
	private void install (String pkg, int version)
	{
		PackageInfo info = new PackageInfo ();
		info.packageName = pkg;
		info.versionCode = version;
		shadowOf (ctx.getPackageManager ()).installPackage (info);
	}

	@Test
	public void lookupsCategoriesArgumentsAndReceiving ()
	{
		// The plugin added here is looked up under code 10000 and under its name, Yonder, in the
		// assertions below.
		StateRegistryTest.addPlugin (ctx, PluginType.Event, "Yonder");

		assertEquals (203, EventSpecs.getEventCode ("#315"));
		assertEquals (10000, EventSpecs.getEventCode ("Yonder"));
		// A null label gives -1 rather than an exception.
		assertEquals (-1, EventSpecs.getEventCode (null));
		assertEquals ("#315", EventSpecs.getEventLabel (203));
		assertEquals ("Yonder", EventSpecs.getEventLabel (10000));
		assertEquals ("battery_changed", EventSpecs.getSpecName (203));
		// Code 10001, one past the plugin added above, still reports the spec name plugin, and
		// isPluginCode holds for 10000.
		assertEquals ("plugin", EventSpecs.getSpecName (10001));
		assertTrue (EventSpecs.isPluginCode (10000));
		assertTrue (EventSpecs.hasSpec (599));
		assertEquals (90, EventSpecs.getCategory (599));

		// getCategoryIndex turns a category code into a position that getArgTotal and getCodeAt
		// take: for category 75 the total is 1 and position 0 holds the plugin's code 10000, while
		// category 70 gives 8.
		int plugins = EventSpecs.getCategoryIndex (75);
		assertEquals (1, EventSpecs.getArgTotal (plugins));
		assertEquals (10000, EventSpecs.getCodeAt (plugins, 0));
		int phone = EventSpecs.getCategoryIndex (70);
		assertEquals (8, EventSpecs.getArgTotal (phone));
		assertEquals ("#1392", EventSpecs.getCategoryName (res, 40));
		assertEquals (R.attr.iconPhone, EventSpecs.getCategoryIcon (70));
		// the blank category of removed events is last and not counted
		assertEquals (999, EventSpecs.getCategoryCodeAt (EventSpecs.getCategoryCount ()));

		// Event 599 has five arguments. getArgTypeFlags returns ArgDataTypes bits, FLAG_OPTIONAL
		// for 599's first argument and FLAG_MULTILINE for argument 2 of event 8. isArgRequired is
		// false for that optional argument and true for the first argument of 230 and of 3000.
		assertEquals (5, EventSpecs.getArgCount (599));
		assertTrue (EventSpecs.hasArguments (599));
		assertEquals ("#1355", EventSpecs.getArgName (res, 599, 0));
		assertEquals (1, EventSpecs.getArgFlag (599, 0));
		assertEquals ("mime:1:?", EventSpecs.getArgDataType (599, 4));
		assertTrue (EventSpecs.isArgOptional (599, 4));
		assertFalse (EventSpecs.isArgOptional (7, 1));
		assertEquals (ArgDataTypes.FLAG_OPTIONAL, EventSpecs.getArgTypeFlags (599, 0));
		assertEquals (ArgDataTypes.FLAG_MULTILINE, EventSpecs.getArgTypeFlags (8, 2));
		assertEquals (0, EventSpecs.getArgCategory (8, 1));
		assertEquals (1, EventSpecs.getArgCategory (8, 0));
		assertTrue (EventSpecs.isArgRequired (230, 0));
		assertTrue (EventSpecs.isArgRequired (3000, 0));
		assertFalse (EventSpecs.isArgRequired (599, 0));
		// Choice arguments give their option labels and other arguments give null. Index 13 means
		// 599's second argument has at least 14 options, matching the 14 option elements the XML
		// test finds. Event 303's options are exactly the timer_changes string array.
		assertEquals ("#35[13]", EventSpecs.getArgOptions (res, 599, 1)[13]);
		assertNull (EventSpecs.getArgOptions (res, 599, 0));
		assertEquals (3, EventSpecs.getArgOptions (res, 446, 0).length);
		assertArrayEquals (res.getStringArray (R.array.timer_changes), EventSpecs.getArgOptions (res, 303, 1));
		// Plugin codes are not user-visible, and at this point no code is in the hidden set.
		assertTrue (EventSpecs.isUserVisible (203));
		assertFalse (EventSpecs.isUserVisible (10000));
		assertTrue (EventSpecs.getHiddenCodes ().isEmpty ());

		// Intent actions are read from an EventInstance. For 446, built with the argument "2", the
		// single entry is a package name rather than an action string.
		assertArrayEquals (new String[]{"android.intent.action.BATTERY_CHANGED"}, EventSpecs.getIntentActions (new EventInstance (203)));
		assertArrayEquals (new String[]{"com.mobitobi.android.gentlealarmtrial"}, EventSpecs.getIntentActions (new EventInstance (446, "2")));
		// Events that arrive through a static receiver name its class, 6 and 2000 here, while 203
		// gives null.
		assertEquals (ReceiverStaticPhoneState.class.getName (), EventSpecs.getReceiverClass (6));
		assertEquals (ReceiverStaticNotification.class.getName (), EventSpecs.getReceiverClass (2000));
		assertNull (EventSpecs.getReceiverClass (203));
		// The flags of 462 follow its third argument: "2" gives 2 and "5" gives 3. A bare 461
		// gives 64 and 203 gives none.
		assertEquals (2, EventSpecs.getEventFlags (new EventInstance (462, "", "", "2")));
		assertEquals (3, EventSpecs.getEventFlags (new EventInstance (462, "", "", "5")));
		assertEquals (64, EventSpecs.getEventFlags (new EventInstance (461)));
		assertEquals (0, EventSpecs.getEventFlags (new EventInstance (203)));
		assertTrue (EventSpecs.isAccessibilityEvent (463));
		// Widget class names map to a view type number, and null maps to 99.
		assertEquals (4, EventSpecs.getViewType ("android.widget.CheckBox"));
		assertEquals (99, EventSpecs.getViewType (null));

		// The numbers are read as x,y,z triples into the three lists, and a space after a comma is
		// accepted: "1, 2,3,4.5,5,6" gives x = [1, 4.5] and z = [3, 6]. Four values leave a triple
		// unfinished and fail, as do a non-number and empty fields.
		List<Float> x = new ArrayList<> (), y = new ArrayList<> (), z = new ArrayList<> ();
		assertTrue (EventSpecs.parseGestureData ("1, 2,3,4.5,5,6", x, y, z));
		assertEquals (List.of (1f, 4.5f), x);
		assertEquals (List.of (3f, 6f), z);
		assertFalse (EventSpecs.parseGestureData ("1,2,3,4", x, y, z));
		assertFalse (EventSpecs.parseGestureData ("1,a,3", new ArrayList<> (), new ArrayList<> (), new ArrayList<> ()));
		assertFalse (EventSpecs.parseGestureData (",,", x, y, z));
	}

	@Test
	public void disabledCodesFollowTheHost ()
	{
		// On a bare Robolectric host, updateDisabledCodes with true disables the listed codes that
		// need outside apps or features and leaves 203, 2050, 8 and 599 on.
		EventSpecs.updateDisabledCodes (ctx, true);
		// no alarm, email or other apps, no SMS app, no accelerometer, no accessibility service
		for (int code : new int[]{305, 306, 425, 424, 446, 426, 3071, 7, 3000, 3001, 309, 461, 462, 463})
			assertFalse ("event " + code, EventSpecs.isCodeEnabled (code));
		for (int code : new int[]{203, 2050, 8, 599})
			assertTrue ("event " + code, EventSpecs.isCodeEnabled (code));

		// Installed packages count only after updateDisabledByPackages. Widget locker turns 426
		// on, while 446 stays off with the beta package at version 74 and turns on once the trial
		// package at version 75 is installed.
		install ("com.teslacoilsw.widgetlocker", 1);
		install ("com.mobitobi.android.gentlealarmbeta", 74);
		EventSpecs.updateDisabledByPackages (ctx.getPackageManager ());
		assertTrue (EventSpecs.isCodeEnabled (426));
		assertFalse (EventSpecs.isCodeEnabled (446));
		install ("com.mobitobi.android.gentlealarmtrial", 75);
		EventSpecs.updateDisabledByPackages (ctx.getPackageManager ());
		assertTrue (EventSpecs.isCodeEnabled (446));

		// The host gains an accelerometer, an app that answers smsto: SENDTO intents, and this
		// app's accessibility service in the enabled-services setting. A call with false still
		// leaves 3000 off, and only the call with true turns the listed codes on.
		SensorManager sm = (SensorManager) ctx.getSystemService (Context.SENSOR_SERVICE);
		shadowOf (sm).addSensor (ShadowSensor.newInstance (Sensor.TYPE_ACCELEROMETER));
		shadowOf (ctx.getPackageManager ()).addResolveInfoForIntent (new Intent (Intent.ACTION_SENDTO, Uri.parse ("smsto:")),
			StateRegistryTest.resolveInfo ("sms.app"));
		Settings.Secure.putString (ctx.getContentResolver (), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
			new ComponentName (ctx, MyAccessibilityService.class).flattenToString ());
		EventSpecs.updateDisabledCodes (ctx, false);
		assertFalse (EventSpecs.isCodeEnabled (3000));
		EventSpecs.updateDisabledCodes (ctx, true);
		for (int code : new int[]{3000, 3001, 7, 461, 462, 463, 426})
			assertTrue ("event " + code, EventSpecs.isCodeEnabled (code));
	}

	@Test
	public void eventsXmlIsWellFormed () throws Exception
	{
		// With one plugin added, appendXmlSpecs writes 63 event elements, and appendXmlCodes below
		// writes 64, one more than the specs.
		StateRegistryTest.addPlugin (ctx, PluginType.Event, "Yonder");
		StringBuilder xml = new StringBuilder ();
		EventSpecs.appendXmlSpecs (res, xml);
		Document doc = StateRegistryTest.parse (xml);
		assertEquals (63, doc.getElementsByTagName ("event").getLength ());
		// Only event 599 has its attributes checked: local name, local category name, and a second
		// argument of content type option with 14 option children.
		for (int i = 0; i < 63; i++)
		{
			Element e = (Element) doc.getElementsByTagName ("event").item (i);
			if (e.getAttribute ("code").equals ("599"))
			{
				assertEquals ("#2029", e.getAttribute ("nameLocal"));
				assertEquals ("#335", e.getAttribute ("catNameLocal"));
				Element arg1 = (Element) e.getElementsByTagName ("arg").item (1);
				assertEquals ("option", arg1.getAttribute ("contentType"));
				assertEquals (14, arg1.getElementsByTagName ("option").getLength ());
			}
		}

		StringBuilder codes = new StringBuilder ();
		EventSpecs.appendXmlCodes (codes);
		assertEquals (64, StateRegistryTest.parse (codes).getElementsByTagName ("event").getLength ());
	}

	@Test
	public void sortedAndFilteredNames ()
	{
		// The plugin's name begins with the same "#1349" label as a built-in event. A search for
		// that label returns both names in the order asserted, and a lower-case search for widget
		// finds Widget locker.
		StateRegistryTest.addPlugin (ctx, PluginType.Event, "#1349 plugin");
		List<String> sorted = EventSpecs.getSortedEventNames ();
		assertEquals (63, sorted.size ());
		// Each name must compare less than or equal to the next, so the 63 names are in ascending
		// String order.
		for (int i = 1; i < sorted.size (); i++)
			assertTrue (sorted.get (i - 1).compareTo (sorted.get (i)) <= 0);
		assertEquals (List.of ("#1349", "#1349 plugin"), EventSpecs.getEventsByName ("#1349"));
		assertEquals (List.of ("Widget locker"), EventSpecs.getEventsByName ("widget"));
	}
}
