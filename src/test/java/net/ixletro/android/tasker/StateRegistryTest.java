/*
 * Checks the static StateRegistry against the Robolectric host: lookups by name and code, group
 * children, option metadata and value formatting, availability probing, the XML it writes and its
 * name sorting. Plugin states are faked by registering ResolveInfo entries for a plugin type's
 * edit action and then refreshing PluginRegistry, which makes the registry add them after the
 * built-in states.
 */
package net.ixletro.android.tasker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

@RunWith(RobolectricTestRunner.class)
public class StateRegistryTest
{
	private final Context ctx = RuntimeEnvironment.getApplication ();
	private final Resources res = ctx.getResources ();

	/**
	 * Builds a minimal activity entry whose label is the given text. Its package comes from the
	 * label with spaces turned into underscores and '#' dropped, so "Zeta Check" gives
	 * app.Zeta_Check and "#1322" gives app.1322.
	 */
	static ResolveInfo resolveInfo (String label)
	{
		ResolveInfo ri = new ResolveInfo ();
		ri.activityInfo = new ActivityInfo ();
		ri.activityInfo.packageName = "app." + label.replace (' ', '_').replace ("#", "");
		ri.activityInfo.name = "Edit";
		ri.nonLocalizedLabel = label;
		return ri;
	}

	static void addPlugin (Context ctx, PluginType type, String label)
	{
		ResolveInfo ri = resolveInfo (label);
		// The shadow package manager answers queries for this plugin type's edit action with the
		// entry, and the refresh that follows makes PluginRegistry read it again.
		shadowOf (ctx.getPackageManager ()).addResolveInfoForIntent (new Intent (PluginRegistry.getEditAction (type)), ri);
		PluginRegistry.refresh (ctx);
	}

	static Document parse (StringBuilder xml) throws Exception
	{
		// The appended XML is a run of sibling elements with no single root, so it is wrapped in a
		// specs element, without which the parser rejects it.
		return DocumentBuilderFactory.newInstance ().newDocumentBuilder ().parse (new InputSource (new StringReader ("<specs>" + xml + "</specs>")));
	}

	@Test
	public void lookupsGroupsOptionsAndValues ()
	{
		addPlugin (ctx, PluginType.Condition, "Zeta Check");
		addPlugin (ctx, PluginType.Condition, "#1322");

		// A plugin with the same label as built-in state 140 does not replace it: the name still
		// resolves to 140.
		assertEquals (140, StateRegistry.findStateId ("#1322"));
		// Plugins get codes from 1000 up. Zeta Check ends at 1001 although it was added first, and
		// the plugins group's first child is 1000.
		assertEquals (1001, StateRegistry.findStateId ("Zeta Check"));
		assertEquals (-1, StateRegistry.findStateId ("nothing"));
		assertEquals ("battery_level", StateRegistry.getStateKey (140));
		assertEquals ("battery level", StateRegistry.getDescription (140));
		assertEquals ("Zeta Check", StateRegistry.getStateName (1001));
		assertEquals ("#1322", StateRegistry.getStateName (140));
		assertTrue (StateRegistry.hasState (140));
		assertFalse (StateRegistry.hasState (999));

		// group 50 takes its children from the plugins
		int plugins = -1, battery = -1;
		// Group codes 50 and 60 are found by scanning the top-level positions, because the child
		// queries take a position rather than a code.
		for (int g = 0; g < StateRegistry.getStateCount (); g++)
		{
			if (StateRegistry.getStateIdAt (g) == 50) plugins = g;
			if (StateRegistry.getStateIdAt (g) == 60) battery = g;
		}
		assertEquals (2, StateRegistry.getChildCount (plugins));
		assertEquals (1000, StateRegistry.getChildStateId (plugins, 0));
		assertEquals (5, StateRegistry.getChildCount (battery));
		assertEquals ("#1655", StateRegistry.getStateTitle (res, 60));
		assertEquals (R.attr.iconBattery, StateRegistry.getIconAttr (60));

		assertEquals ("#156", StateRegistry.getOptionLabel (res, 140, 0));
		assertEquals (0, StateRegistry.getOptionKind (140, 0));
		assertEquals (1, StateRegistry.getParamType (160, 0));
		assertEquals (100, StateRegistry.getOptionValue (140, 1));
		assertEquals (0, StateRegistry.getOptionDefault (140, 1));
		assertEquals (0, StateRegistry.getOptionDefault (154, 0));
		assertEquals ("ssid", StateRegistry.getOptionKey (160, 0));
		assertTrue (StateRegistry.isOptionEnabled (140, 0));
		assertFalse (StateRegistry.hasOptionFlag (160, 0));
		// States 140, 141 and 106 report their options as limited, while 154 does not.
		assertTrue (StateRegistry.isOptionLimited (140, 0));
		assertTrue (StateRegistry.isOptionLimited (141, 0));
		assertTrue (StateRegistry.isOptionLimited (106, 1));
		assertFalse (StateRegistry.isOptionLimited (154, 0));

		assertArrayEquals (new String[]{"#814", "#1740", "#819"}, StateRegistry.getOptionNames (res, 40, 0));
		assertArrayEquals (new String[]{"#32[0]"}, StateRegistry.getOptionNames (res, 80, 0));
		// Option 0 of state 140 is numeric and has no name list, so null comes back instead of an
		// array.
		assertNull (StateRegistry.getOptionNames (res, 140, 0));

		// State 141 shows its raw value in tenths: 253 becomes 25.3.
		assertEquals ("25.3", StateRegistry.formatValue (res, 141, 0, 253));
		// For state 106, option 2, the value 1000 is shown as a named label, while 999 falls back
		// to the plain number.
		assertEquals ("#819", StateRegistry.formatValue (res, 106, 2, 1000));
		assertEquals ("999", StateRegistry.formatValue (res, 106, 2, 999));
		assertEquals ("40", StateRegistry.formatValue (res, 140, 0, 40));

		// Code 1234 matches no built-in state and neither added plugin, yet it still gets a spec,
		// keyed plugin.
		assertEquals ("plugin", StateRegistry.getSpec (1234).getKey ());
	}

	@Test
	public void unavailableStatesFollowTheHost ()
	{
		// With no hardware on this host, the listed codes come out unavailable and the others
		// available.
		StateRegistry.refreshUnavailable (ctx, true);
		// this host has no sensors, no calendar, no dreams, no NFC and no messaging app
		for (int code : new int[]{120, 125, 103, 104, 180, 182, 185, 106, 5, 175, 195, 147})
			assertFalse ("state " + code, StateRegistry.isAvailable (code));
		for (int code : new int[]{2, 3, 4, 40, 170, 14, 16, 154, 140})
			assertTrue ("state " + code, StateRegistry.isAvailable (code));

		SensorManager sm = (SensorManager) ctx.getSystemService (Context.SENSOR_SERVICE);
		shadowOf (sm).addSensor (ShadowSensor.newInstance (Sensor.TYPE_LIGHT));
		// A refresh with false keeps the earlier result for 103 although a light sensor now
		// exists; only a refresh with true probes the hardware again.
		StateRegistry.refreshUnavailable (ctx, false);
		assertFalse (StateRegistry.isAvailable (103));
		StateRegistry.refreshUnavailable (ctx, true);
		assertTrue (StateRegistry.isAvailable (103));
	}

	@Test
	public void statesXmlIsWellFormedWithTheOptions () throws Exception
	{
		addPlugin (ctx, PluginType.Condition, "Zeta Check");
		StringBuilder xml = new StringBuilder ();
		StateRegistry.appendStatesXml (res, true, xml);
		Document doc = parse (xml);
		// There is one state element for each sorted name, with the plugin included, so no state
		// is written twice or left out.
		assertEquals (StateRegistry.getSortedNames ().size () , doc.getElementsByTagName ("state").getLength ());
		org.w3c.dom.Element wifi = null;
		for (int i = 0; i < doc.getElementsByTagName ("state").getLength (); i++)
			if (((org.w3c.dom.Element) doc.getElementsByTagName ("state").item (i)).getAttribute ("code").equals ("160"))
				wifi = (org.w3c.dom.Element) doc.getElementsByTagName ("state").item (i);
		// State 160 declares three arguments, and its first is marked private.
		assertEquals ("3", wifi.getAttribute ("argCount"));
		assertEquals ("private", ((org.w3c.dom.Element) wifi.getElementsByTagName ("arg").item (0)).getAttribute ("privacy"));

		StringBuilder empty = new StringBuilder ();
		StateRegistry.appendEmptyStates (empty);
		Document codes = parse (empty);
		int total = codes.getElementsByTagName ("state").getLength ();
		org.w3c.dom.Element last = (org.w3c.dom.Element) codes.getElementsByTagName ("state").item (total - 1);
		// The added plugin comes last among the empty states, with code 1000 and its label as the
		// local name.
		assertEquals ("1000", last.getAttribute ("code"));
		assertEquals ("Zeta Check", last.getAttribute ("nameLocal"));
	}

	@Test
	public void sortedAndFilteredNames ()
	{
		addPlugin (ctx, PluginType.Condition, "#1322 plugin");
		List<String> sorted = StateRegistry.getSortedNames ();
		for (int i = 1; i < sorted.size (); i++)
			assertTrue (sorted.get (i - 1).compareTo (sorted.get (i)) <= 0);

		// The search matches both the built-in name and the plugin name that begins with it,
		// returned in sorted order.
		assertEquals (List.of ("#1322", "#1322 plugin"), StateRegistry.findNames ("#1322"));

		// groups by label: #1276 (the plugins) comes first
		StateRegistry.sortStates (ctx);
		assertEquals (50, StateRegistry.getStateIdAt (0));
	}
}
