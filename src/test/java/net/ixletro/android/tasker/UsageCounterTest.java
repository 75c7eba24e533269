/*
 * Shows help tips through UsageCounter on a bare activity and reads the result from the shadow
 * dialog and toast. It checks that a tip shows once, that a counted tip shows when its count is
 * reached, that a tip can be forced and that a counter can be reset. It also checks that turning
 * off the tpEn preference hides only type-zero tips.
 */
package net.ixletro.android.tasker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UsageCounterTest
{
	@Test
	public void tipShowsOnceOnTheCallThatReachesTheCount ()
	{
		Activity act = Robolectric.buildActivity (Activity.class).setup ().get ();

		// The counter for tip 49 is created by the first showHelpOnce, which shows the dialog; a
		// second call then returns false.
		assertFalse (UsageCounter.hasCounter (act, 49));
		assertTrue (UsageCounter.showHelpOnce (act, 49));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog ();
		assertTrue (dialog.isShowing ());
		assertEquals ("#1689", shadowOf (dialog).getTitle ().toString ());
		assertEquals ("#49", shadowOf (dialog).getMessage ().toString ());
		assertTrue (UsageCounter.hasCounter (act, 49));
		assertFalse (UsageCounter.showHelpOnce (act, 49));

		// type 1 shows on the second call only
		assertFalse (UsageCounter.countAndNotify (act, 1, 1644, 2));
		assertTrue (UsageCounter.countAndNotify (act, 1, 1644, 2));
		assertEquals ("#1798", shadowOf (ShadowAlertDialog.getLatestAlertDialog ()).getTitle ().toString ());
		assertFalse (UsageCounter.countAndNotify (act, 1, 1644, 2));

		// The toast holds the title and the message, separated by a blank line.
		assertTrue (UsageCounter.showHelpAlways (act, 0, 101, 0));
		assertEquals ("#1689\n\n#101", ShadowToast.getTextOfLatestToast ());

		// A reset counter exists afterwards, and showHelpOnce then treats that tip as already
		// shown.
		UsageCounter.resetCounter (act, 424);
		assertTrue (UsageCounter.hasCounter (act, 424));
		assertFalse (UsageCounter.showHelpOnce (act, 424));
	}

	@Test
	public void tipsPreferenceOffSuppressesTypeZeroOnly ()
	{
		Activity act = Robolectric.buildActivity (Activity.class).setup ().get ();
		StringUtils.getPrefs (act).edit ().putBoolean ("tpEn", false).commit ();

		// With tips off, a type-zero tip is not shown and no counter is recorded, while a type-one
		// tip with a count of 1 still shows on its first call.
		assertFalse (UsageCounter.showHelpOnce (act, 789));
		assertFalse (UsageCounter.hasCounter (act, 789));
		assertTrue (UsageCounter.countAndNotify (act, 1, 492, 1));
	}
}
