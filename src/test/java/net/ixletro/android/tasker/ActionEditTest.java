/*
 * Robolectric tests of the action editor opened on action code 664, covering the class chooser
 * dialog. open builds a fresh activity for each test. chooseClass clicks the class button and
 * returns the newest alert dialog, so it is called again before each pick. After each click the
 * main looper is idled so that the queued work runs before the asserts.
 */
package net.ixletro.android.tasker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ActionEditTest
{
	private static ActionEdit open ()
	{
		return Robolectric.buildActivity (ActionEdit.class, new Intent ().putExtra (ActionEdit.EXTRA_CODE, 664)).setup ().get ();
	}

	private static AlertDialog chooseClass (ActionEdit edit)
	{
		edit.classButton.performClick ();
		return ShadowAlertDialog.getLatestAlertDialog ();
	}

	@Test
	public void pickingAClassFillsTheClassFieldAndClearsTheArguments ()
	{
		ActionEdit edit = open ();
		// Ten argument fields; fields 2 to 9 get text so the test can see whether they are
		// cleared.
		assertEquals (10, edit.argFields.length);
		for (int i = 2; i < 10; i++)
			edit.argFields[i].setText ("old" + i);

		// Item 0 puts String in field 1 and empties fields 2 to 9; item 2 then puts java.io.File
		// there.
		shadowOf (chooseClass (edit)).clickOnItem (0);
		ShadowLooper.idleMainLooper ();
		assertEquals ("String", edit.argFields[1].getText ().toString ());
		for (int i = 2; i < 10; i++)
			assertEquals ("", edit.argFields[i].getText ().toString ());

		shadowOf (chooseClass (edit)).clickOnItem (2);
		ShadowLooper.idleMainLooper ();
		assertEquals ("java.io.File", edit.argFields[1].getText ().toString ());

		// a suffix stays, and so do the arguments
		edit.argFields[1].setText ("java.io.File f1");
		// With a class plus suffix in field 1, item 4 swaps only the class part, so java.io.File
		// f1 becomes android.net.Uri f1, and the method name in field 2 is kept.
		edit.argFields[2].setText ("getName");
		shadowOf (chooseClass (edit)).clickOnItem (4);
		ShadowLooper.idleMainLooper ();
		assertEquals ("android.net.Uri f1", edit.argFields[1].getText ().toString ());
		assertEquals ("getName", edit.argFields[2].getText ().toString ());
	}

	@Test
	public void docsMessageOpensTheClassDocumentation ()
	{
		ActionEdit edit = open ();
		ListView list = chooseClass (edit).getListView ();
		// A long press on item 5 should start a chooser that wraps a view intent for that class's
		// reference page, and it should set the editor's title.
		list.getOnItemLongClickListener ().onItemLongClick (list, null, 5, 5);
		ShadowLooper.idleMainLooper ();

		Intent chooser = shadowOf (edit).getNextStartedActivity ();
		assertEquals (Intent.ACTION_CHOOSER, chooser.getAction ());
		assertEquals ("#57", chooser.getStringExtra (Intent.EXTRA_TITLE));
		Intent view = chooser.getParcelableExtra (Intent.EXTRA_INTENT);
		assertEquals (Intent.ACTION_VIEW, view.getAction ());
		assertEquals ("https://developer.android.com/reference/android/app/AlarmManager.AlarmClockInfo.html", view.getDataString ());
		assertEquals ("#1484", edit.getTitle ().toString ());
	}
}
