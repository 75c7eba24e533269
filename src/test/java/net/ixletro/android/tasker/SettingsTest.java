/*
 * Robolectric tests of the Settings activity. Each test opens it, mostly through open, which idles
 * the main looper after setup so posted work has run, then works its widgets by id. Saving is
 * triggered by the back key through back: fields are validated, values go to the preferences from
 * StringUtils.getPrefs, and change flags are read through Settings.getChangedFlags. writeData
 * saves projects and named tasks to the data file for the tests that depend on them.
 */
package net.ixletro.android.tasker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest
{
	private final Context app = RuntimeEnvironment.getApplication ();
	/**
	 * The same preferences Settings reads and writes, so values put here before opening show in
	 * the fields, and saves show here.
	 */
	private final SharedPreferences prefs = StringUtils.getPrefs (app);

	private static Settings open (Intent intent)
	{
		// setup takes the activity through create and resume; the idle lets posted work finish
		// before fields are read.
		ActivityController<Settings> c = Robolectric.buildActivity (Settings.class, intent).setup ();
		ShadowLooper.idleMainLooper ();
		return c.get ();
	}

	private static Settings open ()
	{
		return open (new Intent ());
	}

	private static boolean back (Settings s)
	{
		// Returns onKeyDown's result, which is true where a refused field keeps the activity open
		// with a toast.
		return s.onKeyDown (KeyEvent.KEYCODE_BACK, new KeyEvent (KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	private static <T extends View> T view (Activity a, int id)
	{
		return a.findViewById (id);
	}

	/**
	 * Projects come first, then tasks with ids from 10 in argument order, so c task given third
	 * gets id 12.
	 */
	private void writeData (int projects, String... tasks) throws Exception
	{
		List<ElementData> items = new ArrayList<> ();
		for (int i = 0; i < projects; i++)
			items.add (new ElementData (TaskerData.PROJECT_TYPE, 1));
		for (int i = 0; i < tasks.length; i++)
		{
			ElementData t = new ElementData ("Task", 1);
			t.putInt ("id", 10 + i);
			t.putString ("name", tasks[i]);
			items.add (t);
		}
		ElementData.writeFile (TaskerData.getDataFile (app), items);
	}

	@Test
	public void opensOnTheAskedOrLastTabWithLoadedValues ()
	{
		// Values saved before opening must appear in their fields.
		prefs.edit ().putLong ("lperiod", 2000).putString ("lcD", "42").commit ();

		// The tno extra picks the opening tab, here index 2 of the four.
		ActivityController<Settings> c = Robolectric.buildActivity (Settings.class, new Intent ().putExtra ("tno", 2)).setup ();
		ShadowLooper.idleMainLooper ();
		Settings s = c.get ();
		assertEquals (4, s.getActionBar ().getTabCount ());
		assertEquals (2, s.getActionBar ().getSelectedNavigationIndex ());
		assertEquals ("#26", ((TextView) view (s, R.id.settings_divider_lock)).getText ().toString ());
		assertEquals ("2000", ((EditText) view (s, R.id.launch_check_time_edit)).getText ().toString ());
		assertEquals ("42", ((EditText) view (s, R.id.lock_code_edit)).getText ().toString ());
		// defaults on first run
		assertEquals ("120", ((EditText) view (s, R.id.wifi_check_time_edit)).getText ().toString ());
		assertTrue (((CheckBox) view (s, R.id.show_enable_checkbox)).isChecked ());
		assertFalse (((CheckBox) view (s, R.id.lock_all_checkbox)).isChecked ());
		assertEquals (9, ((SeekBar) view (s, R.id.profile_textsize_seeker)).getProgress ());
		assertEquals (View.GONE, view (s, R.id.button_lang_download).getVisibility ());
		// Opening alone sets no change flags.
		assertEquals (0, Settings.getChangedFlags ());

		// Selecting tab 3 and pausing stores it, so a later open without tno starts there.
		s.getActionBar ().setSelectedNavigationItem (3);
		c.pause ();
		assertEquals (3, open ().getActionBar ().getSelectedNavigationIndex ());
	}

	@Test
	public void saveValidatesEveryFieldAndReportsWhatChanged ()
	{
		Settings s = open ();
		EditText iterations = view (s, R.id.iterations_edit);
		// An iteration count of 0 is refused: back returns true, a toast names the problem and the
		// activity stays open.
		iterations.setText ("0");
		assertTrue (back (s));
		assertEquals ("#1651 #910", ShadowToast.getTextOfLatestToast ());
		assertFalse (s.isFinishing ());

		iterations.setText ("500");
		EditText gps = view (s, R.id.gps_check_time_edit);
		// The next field refused is the GPS check time holding 1.5, with its own toast.
		gps.setText ("1.5");
		assertTrue (back (s));
		assertEquals ("#1651 #550", ShadowToast.getTextOfLatestToast ());
		assertFalse (s.isFinishing ());

		// With GPS fixed, a wifi timeout of 110 is refused with a third toast; 10 is then
		// accepted.
		gps.setText ("120");
		((EditText) view (s, R.id.wifi_check_timeout_edit)).setText ("110");
		assertTrue (back (s));
		assertEquals ("#866", ShadowToast.getTextOfLatestToast ());
		assertFalse (s.isFinishing ());

		((EditText) view (s, R.id.wifi_check_timeout_edit)).setText ("10");
		((Spinner) view (s, R.id.orientation_spinner)).setSelection (2);
		ShadowLooper.idleMainLooper ();
		((SeekBar) view (s, R.id.profile_textsize_seeker)).setProgress (12);
		// typed into, the numeric fields take digits only
		EditText launch = view (s, R.id.launch_check_time_edit), focus = view (s, R.id.focus_time_edit);
		// Text put through the editable keeps digits only, so 1500.5 becomes 15005 and -3 becomes
		// 3, the values saved below.
		launch.getText ().replace (0, launch.length (), "1500.5");
		focus.getText ().replace (0, focus.length (), "-3");
		back (s);
		assertTrue (s.isFinishing ());
		assertEquals (Activity.RESULT_OK, shadowOf (s).getResultCode ());
		// orientation, text size, and a monitor time that was edited
		assertEquals (0x20 | 0x02 | 0x01, Settings.getChangedFlags ());
		assertEquals (500, prefs.getInt ("kit", 0));
		assertEquals (2, prefs.getInt ("uiori", 0));
		// Seek bar progress 12 is saved as 20.
		assertEquals (20, prefs.getInt ("pTs", 0));
		assertEquals (15005, prefs.getLong ("lperiod", 0));
		assertEquals (3, prefs.getInt ("csnipD", 0));
		// A cipher name is written on save although no cipher field was touched.
		assertEquals ("PBEWithMD5And128BitAES-CBC-OpenSSL", prefs.getString ("kcph", null));
	}

	@Test
	public void menuResetsRestoresAndShowsPages ()
	{
		prefs.edit ().putLong ("lperiod", 3000).commit ();
		Settings s = open ();
		EditText launch = view (s, R.id.launch_check_time_edit);

		// Items 0 and 1 start HTMLView on the gestures and index pages; both assets exist and
		// index links to gestures.
		shadowOf (s).clickMenuItem (0);
		Intent page = shadowOf (s).getNextStartedActivity ();
		assertEquals (HTMLView.class.getName (), page.getComponent ().getClassName ());
		assertEquals ("gestures.html", page.getStringExtra (HTMLView.EXTRA_PAGE));
		shadowOf (s).clickMenuItem (1);
		assertEquals ("index.html", shadowOf (s).getNextStartedActivity ().getStringExtra (HTMLView.EXTRA_PAGE));
		assertTrue (ResourceArrays.readAsset (app.getResources (), "index.html").contains ("href=\"gestures.html\""));
		assertTrue (ResourceArrays.readAsset (app.getResources (), "gestures.html").contains ("<title>"));
		// invisible, and visible
		assertEquals (2, ((Spinner) view (s, R.id.custom_pulldown_spinner)).getCount ());

		// Item 2 resets fields to defaults, here launch time 1500, removes the saved lperiod and
		// sets the flags to 1023, every one of the ten low bits.
		shadowOf (s).clickMenuItem (2);
		assertEquals ("1500", launch.getText ().toString ());
		assertFalse (prefs.contains ("lperiod"));
		assertEquals (1023, Settings.getChangedFlags ());

		// Item 3 leaves without saving: lperiod is back at the 3000 saved before the reset, and
		// the result is cancelled.
		shadowOf (s).clickMenuItem (3);
		assertEquals (3000, prefs.getLong ("lperiod", 0));
		assertTrue (s.isFinishing ());
		assertEquals (Activity.RESULT_CANCELED, shadowOf (s).getResultCode ());
	}

	@Test
	public void helpButtonShowsItsRowsHelp ()
	{
		Settings s = open ();
		view (s, R.id.button_accel_when_off_help).performClick ();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog ();
		assertEquals ("#842", shadowOf (d).getTitle ().toString ());
		assertEquals ("#1633", shadowOf (d).getMessage ().toString ());
	}

	@Test
	public void gestureCalibrationTakesTheLargestValue () throws Exception
	{
		// The accelerometer is added before opening so calibration can find and listen to it.
		SensorManager sm = (SensorManager) app.getSystemService (Context.SENSOR_SERVICE);
		Sensor accel = ShadowSensor.newInstance (Sensor.TYPE_ACCELEROMETER);
		shadowOf (sm).addSensor (accel);
		Settings s = open ();

		view (s, R.id.button_gesture_calibrate).performClick ();
		assertTrue (shadowOf (sm).hasListener (s));
		// The first reading's largest magnitude, 8 from -8, becomes accMax; after the 4.1 s wait
		// the next reading ends calibration, so the listener is gone and the match radius shows
		// 2.0.
		shadowOf (sm).sendSensorEventToListeners (SensorEventBuilder.newBuilder (accel, new float[]{1f, -8f, 3f}).build ());
		Thread.sleep (4100);
		shadowOf (sm).sendSensorEventToListeners (SensorEventBuilder.newBuilder (accel, new float[]{2f, 0f, 1f}).build ());

		assertFalse (shadowOf (sm).hasListener (s));
		assertEquals ("2.0", ((EditText) view (s, R.id.gesture_match_radius_edit)).getText ().toString ());
		assertEquals (8f, prefs.getFloat ("accMax", 0), 0);
	}

	@Test
	public void languageFileDownloadsFromTheServer () throws Exception
	{
		// A local server serves root, with strings-de.xml under de; its URL is saved as the
		// language URL, and the target file is deleted first so its arrival can be seen.
		File root = Files.createTempDirectory ("lang").toFile ();
		new File (root, "de").mkdirs ();
		Files.write (new File (root, "de/strings-de.xml").toPath (), "<resources/>".getBytes ());
		File langFile = new File (HTMLView.getLangDir ("de"), "strings-de.xml");
		langFile.delete ();

		try (LangFileServer server = new LangFileServer (root))
		{
			prefs.edit ().putString (HTMLView.PREF_LANG_URL, server.getBaseUrl ()).commit ();
			Settings s = open ();
			Button download = view (s, R.id.button_lang_download);

			((Spinner) view (s, R.id.lang_spinner)).setSelection (1);
			ShadowLooper.idleMainLooper ();
			// Selecting the second language shows the download button.
			assertEquals (View.VISIBLE, download.getVisibility ());

			download.performClick ();
			Dialog progress = ShadowDialog.getLatestDialog ();
			assertTrue (progress.isShowing ());
			// Polls for up to about 5 s until the file exists and the progress dialog has closed,
			// idling the looper each step so the download's results are delivered.
			for (int i = 0; i < 100 && !(langFile.exists () && !progress.isShowing ()); i++)
			{
				Thread.sleep (50);
				ShadowLooper.idleMainLooper ();
			}
			assertFalse (progress.isShowing ());
			assertEquals ("<resources/>", new String (Files.readAllBytes (langFile.toPath ())));
			// After the download the button is hidden again.
			assertEquals (View.GONE, download.getVisibility ());
		}
	}

	@Test
	public void notificationIconIsChosenShownAndSaved ()
	{
		Settings s = open ();
		ImageView icon = view (s, R.id.not_icon);
		// The default icon is icon_notify; choosing item 1 switches to icon_transparent, sets flag
		// 0x02, and back saves its name.
		assertEquals (R.drawable.icon_notify, shadowOf (icon.getDrawable ()).getCreatedFromResId ());

		icon.performClick ();
		shadowOf (ShadowAlertDialog.getLatestAlertDialog ()).clickOnItem (1);
		assertEquals (R.drawable.icon_transparent, shadowOf (icon.getDrawable ()).getCreatedFromResId ());
		assertTrue ((Settings.getChangedFlags () & 0x02) != 0);
		back (s);
		assertEquals ("icon_transparent", prefs.getString ("cust_notification", null));
	}

	@Test
	public void taskSlotsOfferTheTasksAlphabetically () throws Exception
	{
		Settings s = open ();
		// With no tasks saved, choosing gives a toast instead of a list.
		view (s, R.id.custom_not_task_one_choose).performClick ();
		assertEquals ("#1325", ShadowToast.getTextOfLatestToast ());

		// Tasks written after opening are still offered, sorted so A task comes first and c task
		// last.
		writeData (1, "b task", "A task", "c task");
		view (s, R.id.custom_not_task_two_choose).performClick ();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog ();
		ListView list = d.getListView ();
		assertEquals (3, list.getAdapter ().getCount ());
		assertEquals ("A task", list.getAdapter ().getItem (0));
		assertEquals ("c task", list.getAdapter ().getItem (2));
		shadowOf (d).clickOnItem (2);
		assertEquals ("c task", ((EditText) view (s, R.id.custom_not_task_two_edit)).getText ().toString ());
		// The chosen task's id, 12 for the third task written, is saved under lTsk.
		assertEquals (12, prefs.getInt ("lTsk", -1));
	}

	@Test
	public void beginnerModeIsRefusedWithProjectsElseHidesAdvancedRows () throws Exception
	{
		// With two projects, beginner mode is refused with a toast and advanced rows stay visible;
		// with one it is accepted and hides them, and unchecking shows them again.
		writeData (2);
		Settings s = open ();
		CheckBox beginner = view (s, R.id.beginner_mode_checkbox);
		beginner.performClick ();
		assertFalse (beginner.isChecked ());
		assertEquals ("#1242", ShadowToast.getTextOfLatestToast ());
		assertEquals (View.VISIBLE, view (s, R.id.lock_code_layout).getVisibility ());

		writeData (1);
		beginner.performClick ();
		assertTrue (beginner.isChecked ());
		assertEquals (View.GONE, view (s, R.id.lock_code_layout).getVisibility ());
		assertEquals (View.GONE, view (s, R.id.max_tasks_layout).getVisibility ());
		beginner.performClick ();
		assertEquals (View.VISIBLE, view (s, R.id.max_tasks_layout).getVisibility ());
	}

	@Test
	public void newLockCodeAsksForConfirmation ()
	{
		Settings s = open ();
		((EditText) view (s, R.id.lock_code_edit)).setText ("1234");
		// A changed lock code makes back ask for confirmation: the negative button keeps the
		// activity open, the positive one finishes with RESULT_OK and saves the code.
		back (s);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog ();
		assertEquals ("#1164", shadowOf (d).getTitle ().toString ());
		d.getButton (AlertDialog.BUTTON_NEGATIVE).performClick ();
		ShadowLooper.idleMainLooper ();
		assertFalse (s.isFinishing ());

		back (s);
		ShadowAlertDialog.getLatestAlertDialog ().getButton (AlertDialog.BUTTON_POSITIVE).performClick ();
		ShadowLooper.idleMainLooper ();
		assertTrue (s.isFinishing ());
		assertEquals (Activity.RESULT_OK, shadowOf (s).getResultCode ());
		assertEquals ("1234", prefs.getString ("lcD", null));
	}
}
