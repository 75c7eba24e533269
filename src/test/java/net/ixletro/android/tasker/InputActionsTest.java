/*
 * Checks that key actions from scripts reach whatever is in front: a Settings activity with a
 * focused text field, or MyAccessibilityService once it is connected, whose global actions its
 * shadow records.
 */
package net.ixletro.android.tasker;

import static org.junit.Assert.*;

import android.accessibilityservice.AccessibilityService;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class InputActionsTest
{
	private final Bundle locals = new Bundle ();

	@Test
	public void keysGoToTheAppInFront () throws Exception
	{
		Settings s = Robolectric.buildActivity (Settings.class).setup ().get ();
		EditText code = s.findViewById (R.id.custom_not_task_one_edit);
		code.requestFocus ();
		// type('ab', 2) enters the text twice, giving abab; dpad down moves focus off the field;
		// and button('power') gives false.
		ScriptRunner.succeeds ("type('ab', 2);\ndpad('down', 1);\nsetLocal('bad', '' + button('power'));", locals);
		assertEquals ("abab", code.getText ().toString ());
		View focused = s.getCurrentFocus ();
		assertNotSame (code, focused);
		assertEquals ("false", locals.getString ("%bad"));

		// back leaves the settings
		ScriptRunner.succeeds ("button('back');", locals);
		assertTrue (s.isFinishing ());
	}

	@Test
	public void theAccessibilityServicePerformsGlobalActions () throws Exception
	{
		// While the service is connected, back and each dpad press arrive as global actions in
		// order, so dpad('left', 2) records two entries.
		MyAccessibilityService service = Robolectric.setupService (MyAccessibilityService.class);
		service.onServiceConnected ();
		ScriptRunner.succeeds ("button('back');\ndpad('left', 2);", locals);
		assertEquals (List.of (AccessibilityService.GLOBAL_ACTION_BACK, AccessibilityService.GLOBAL_ACTION_DPAD_LEFT, AccessibilityService.GLOBAL_ACTION_DPAD_LEFT),
			Shadows.shadowOf (service).getGlobalActionsPerformed ());
		service.onDestroy ();
	}
}
