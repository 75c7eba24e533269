/*
 * Robolectric tests of ActionSpecs, the table of actions by code. They cover name and group
 * lookups, option metadata, labels built with variables, availability from the host's features and
 * installed packages, the template scenes some actions show, and the XML export. Some tests change
 * shared state first, by adding a plugin or calling initUnavailable, so each one sets up what it
 * needs instead of relying on test order. StateRegistryTest supplies the plugin helper and the XML
 * parser.
 */
package net.ixletro.android.tasker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.os.Bundle;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

@RunWith(RobolectricTestRunner.class)
public class ActionSpecsTest
{
	/**
	 * Robolectric's application, whose resources serve the label and choice lookups.
	 */
	private final Context ctx = RuntimeEnvironment.getApplication ();
	private final Resources res = ctx.getResources ();

	@Test
	public void lookupsNamesGroupsAndOptions ()
	{
		// Registers a plugin action named Zap, so that code 1000 has a name to return.
		StateRegistryTest.addPlugin (ctx, PluginType.Action, "Zap");
		// Codes 1000 and 1234 both resolve to the same spec object, while code 2 has no spec at
		// all.
		assertSame (ActionSpecs.getActionSpec (1000), ActionSpecs.getActionSpec (1234));
		assertNull (ActionSpecs.getActionSpec (2));
		assertEquals ("#1383", ActionSpecs.getActionName (129));
		// A removed action keeps its name behind a [REMOVED] prefix, and the sorted list below
		// leaves its plain name out.
		assertEquals ("[REMOVED] #865", ActionSpecs.getActionName (115));
		assertEquals ("Zap", ActionSpecs.getActionName (1000));
		assertEquals (129, ActionSpecs.getCodeByName ("#1383"));
		assertEquals (1000, ActionSpecs.getCodeByName ("Zap"));
		assertEquals (35, ActionSpecs.getGroupCode (129));

		// indexOfCodeInList turns group code 35 into a list position, and the loop scans that
		// group's entries, with a last argument of 0, looking for action 129.
		int group = ActionSpecs.indexOfCodeInList (35);
		boolean found = false;
		for (int i = 0; i < ActionSpecs.getGroupSize (group, 0); i++)
			found |= ActionSpecs.getActionCodeAt (group, i, 0) == 129;
		assertTrue (found);
		// Group code 100 holds plugins, and with one plugin added it has exactly one entry, code
		// 1000.
		int plugins = ActionSpecs.indexOfCodeInList (100);
		assertEquals (1, ActionSpecs.getGroupSize (plugins, 0));
		assertEquals (1000, ActionSpecs.getActionCodeAt (plugins, 0, 0));
		assertEquals (140, ActionSpecs.getCodeAt (ActionSpecs.getActionCount ()));
		assertEquals ("#81", ActionSpecs.getLabel (res, 65));
		assertEquals (R.attr.iconScript, ActionSpecs.getGroupIcon (35));

		// The names must come back in ascending String.compareTo order, checked pair by pair.
		List<String> sorted = ActionSpecs.getSortedActionNames ();
		assertFalse (sorted.contains ("#865"));
		for (int i = 1; i < sorted.size (); i++)
			assertTrue (sorted.get (i - 1).compareTo (sorted.get (i)) <= 0);
		assertEquals (List.of ("#1383"), ActionSpecs.findActionNames ("#1383"));

		assertEquals ("#835", ActionSpecs.getOptionLabel (res, 129, 0));
		// Option lookups take an action code and an argument index: argument 1 of action 171 is in
		// ms and argument 0 is scaled by 100, and argument 1 of action 902 runs from 10 to 240
		// with a default of 100.
		assertEquals ("ms", ActionSpecs.getOptionUnit (171, 1));
		assertEquals ("%", ActionSpecs.getOptionUnit (172, 3));
		assertEquals (100, ActionSpecs.getOptionScale (171, 0));
		assertEquals (10, ActionSpecs.getOptionMin (902, 1));
		assertEquals (240, ActionSpecs.getOptionMax (902, 1));
		assertEquals (100, ActionSpecs.getOptionDefault (902, 1));
		assertEquals ("jsl", ActionSpecs.getOptionName (129, 1));
		assertTrue (ActionSpecs.isOptionOptional (129, 1));
		assertTrue (ActionSpecs.isOptionTrue (129, 2));
		assertTrue (ActionSpecs.isAutoPrompt (915));
		assertTrue (ActionSpecs.isSecure (808));
		assertEquals ("screen_brightness_mode", ActionSpecs.getSettingKey (808));
		assertTrue (ActionSpecs.isExperimental (902));
		assertFalse (ActionSpecs.getVisible (300));

		assertArrayEquals (new String[]{"#334", "#1214", "#1453"}, ActionSpecs.getOptionChoices (res, 47, 1, null));
		// Only the first two choices of argument 0 of action 156 are checked.
		assertArrayEquals (new String[]{"1", "2"}, Arrays.copyOf (ActionSpecs.getOptionChoices (res, 156, 0, null), 2));

		// Labels resolve variables: argument 0 of %which, with %which set to Main, shows as Main.
		// With action 129 the label also depends on what the script calls, so flash gives JSI7 and
		// alert gives Proxy Group; the last argument appears in the JSI7 and Plugin9 labels.
		Action show = new Action (47);
		show.setArg (0, "%which");
		show.setArg (6, false);
		Bundle vars = new Bundle ();
		vars.putString ("%which", "Main");
		assertEquals ("Scene Group Main", ActionSpecs.getActionLabel (ctx, show, vars, 3));
		Action js = new Action (129);
		js.setArg (0, "flash('x')");
		assertEquals ("JSI7", ActionSpecs.getActionLabel (ctx, js, vars, 7));
		Action dialog = new Action (129);
		dialog.setArg (0, "alert('x')");
		assertEquals ("Proxy Group", ActionSpecs.getActionLabel (ctx, dialog, vars, 7));
		assertEquals ("Plugin9", ActionSpecs.getActionLabel (ctx, new Action (1003), vars, 9));
	}

	@Test
	public void availabilityFollowsTheHost ()
	{
		ActionSpecs.initUnavailable (ctx, true);
		// always out, no MIDI device, newer SDK, no alarm app, no third-party apps
		for (int code : new int[]{22, 151, 806, 156, 731, 566, 444, 458})
			assertFalse ("action " + code, ActionSpecs.isAvailable (code));
		for (int code : new int[]{129, 131, 123, 417, 312})
			assertTrue ("action " + code, ActionSpecs.isAvailable (code));

		// Action 114 starts out available and is ruled out only once checkAvailability probes it.
		assertTrue (ActionSpecs.isAvailable (114));
		ActionSpecs.checkAvailability (ctx, 114);
		assertFalse (ActionSpecs.isAvailable (114));

		// the GPS probe's toggle broadcasts are refused: no toggling of GPS, and no crash
		assertTrue (ActionSpecs.isAvailable (332));
		// The wrapper makes every sendBroadcast throw SecurityException, which drives the probe
		// for action 332 down its failure path.
		ActionSpecs.checkAvailability (new ContextWrapper (ctx)
		{
			@Override
			public void sendBroadcast (Intent intent)
			{
				throw new SecurityException ("refused");
			}
		}, 332);
		assertFalse (ActionSpecs.isAvailable (332));

		// Action 458 was in the unavailable list; once the package is installed in the shadow
		// package manager, updateThirdPartyAvailability turns it on.
		PackageInfo info = new PackageInfo ();
		info.packageName = "com.teslacoilsw.widgetlocker";
		shadowOf (ctx.getPackageManager ()).installPackage (info);
		ActionSpecs.updateThirdPartyAvailability (ctx.getPackageManager ());
		assertTrue (ActionSpecs.isAvailable (458));
	}

	@Test
	public void templatesPreviewsAndLayouts ()
	{
		// Pairs of action code and template index. Each pair must build a scene named after its
		// group name, be found again by that name, preview with the caption made of action name,
		// colon and group name, and report that the action has templates.
		int[][] templates = { {15, 6}, {436, 4}, {550, 3}, {551, 2}, {552, 6}, {595, 5}, {941, 1} };
		for (int[] t : templates)
		{
			Scene scene = ActionSpecs.createTemplateScene (ctx, t[0], t[1]);
			String name = ActionSpecs.getGroupName (t[0], t[1]);
			assertEquals (name, scene.getName ());
			assertEquals (name, ActionSpecs.getTemplateByName (ctx, name).getName ());
			ScenePreview preview = ActionSpecs.getTemplatePreview (res, t[0], t[1], scene);
			assertEquals (ActionSpecs.getActionName (t[0]) + ": " + name, preview.caption);
			assertTrue (ActionSpecs.hasTemplateScene (t[0]));
		}
		// Index 2 is no template of action 550, so both the scene and its preview are null.
		assertNull (ActionSpecs.createTemplateScene (ctx, 550, 2));
		assertNull (ActionSpecs.getTemplatePreview (res, 550, 2, null));
		assertEquals ("Menu Icon Grid", ActionSpecs.getTemplateByName (ctx, "Menu Icon Grid").getName ());

		Bundle vars = new Bundle ();
		vars.putString ("%who", "Ann");
		// Arguments 0 to 2 of action 550 fill Title, Text1 and the scene background, and %who in
		// the title resolves to Ann from vars.
		Scene popup = ActionSpecs.createTemplateScene (ctx, 550, 3);
		Action a = new Action (550);
		a.setArg (0, "Hi %who");
		a.setArg (1, "The text");
		a.setArg (2, "#FF112233");
		ActionSpecs.applyActionLayout (ctx, TaskerData.getInstance (ctx), popup, a, 3, vars);
		assertEquals ("Hi Ann", popup.getElement ("Title").getValueText (ctx));
		assertEquals ("The text", popup.getElement ("Text1").getValueText (ctx));
		assertEquals ("#FF112233", popup.getBackground ());

		Scene buttons = ActionSpecs.createTemplateScene (ctx, 552, 6);
		Action b = new Action (552);
		// Argument 1 set to 1 hides Button2, and the labels in arguments 2 and 4 keep Button1 and
		// Button3 shown. Button3 then takes the width left after its own left edge and a right
		// margin equal to Button1's left: a 400-wide scene with both lefts at 20 gives 360.
		b.setArg (1, 1);
		b.setArg (2, "One");
		b.setArg (4, "Two");
		ActionSpecs.applyActionLayout (ctx, TaskerData.getInstance (ctx), buttons, b, 6, vars);
		assertTrue (buttons.getElement ("Button1").isVisible ());
		assertFalse (buttons.getElement ("Button2").isVisible ());
		assertTrue (buttons.getElement ("Button3").isVisible ());
		assertEquals (buttons.getWidth () - buttons.getElement ("Button3").getLeft () - buttons.getElement ("Button1").getLeft (),
			buttons.getElement ("Button3").getWidth ());

		Scene menu = ActionSpecs.createTemplateScene (ctx, 551, 2);
		Action m = new Action (551);
		m.setLabels (List.of ("a", "b", "c"));
		ActionSpecs.applyActionLayout (ctx, TaskerData.getInstance (ctx), menu, m, 2, vars);
		assertEquals (List.of ("a", "b", "c"), ((MenuElement) menu.getElement ("Menu")).getItems ());
		// The portrait height is one 48 dp row per item, so three labels give three rows.
		assertEquals (3 * Dimensions.dpToPx (48), menu.getElement ("Menu").getHeight (Orientation.Port));

		// without labels of its own, the action adopts the menu's items
		Action adopt = new Action (551);
		// This reuses the menu scene already filled with a, b and c above.
		ActionSpecs.applyActionLayout (ctx, TaskerData.getInstance (ctx), menu, adopt, 2, vars);
		assertEquals (List.of ("a", "b", "c"), adopt.getLabels ());
	}

	@Test
	public void specAndAvailabilityXmlIsWellFormed () throws Exception
	{
		StringBuilder xml = new StringBuilder ();
		// Writes the spec XML with the flag false and parses it. The loop keeps the last action
		// element whose code is 129.
		ActionSpecs.writeSpecXml (res, false, xml);
		Document doc = StateRegistryTest.parse (xml);
		Element js = null;
		for (int i = 0; i < doc.getElementsByTagName ("action").getLength (); i++)
			if (((Element) doc.getElementsByTagName ("action").item (i)).getAttribute ("code").equals ("129"))
				js = (Element) doc.getElementsByTagName ("action").item (i);
		// Action 129 declares four arguments, the first required and the second optional.
		assertEquals ("4", js.getAttribute ("argCount"));
		assertEquals ("false", ((Element) js.getElementsByTagName ("arg").item (0)).getAttribute ("optional"));
		assertEquals ("true", ((Element) js.getElementsByTagName ("arg").item (1)).getAttribute ("optional"));

		// The availability XML written after initUnavailable lists only available actions, so 129
		// is in it and 22 is not.
		ActionSpecs.initUnavailable (ctx, true);
		StringBuilder avail = new StringBuilder ();
		ActionSpecs.writeAvailableXml (avail);
		Document codes = StateRegistryTest.parse (avail);
		boolean has22 = false, has129 = false;
		for (int i = 0; i < codes.getElementsByTagName ("action").getLength (); i++)
		{
			String code = ((Element) codes.getElementsByTagName ("action").item (i)).getAttribute ("code");
			has22 |= code.equals ("22");
			has129 |= code.equals ("129");
		}
		assertFalse (has22);
		assertTrue (has129);
	}
}
