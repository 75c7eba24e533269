/*
 * Runs short scripts through ScriptRunner.succeeds and then reads the platform back through
 * Settings, system services, Robolectric shadows and the app's own shadow classes to see that each
 * script function took effect. Values that scripts return are stored with setLocal into one Bundle
 * shared by each test's calls and checked as strings.
 */
package net.ixletro.android.tasker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.app.UiModeManager;
import android.app.admin.DevicePolicyManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SystemActionsTest
{
	private final Application app = RuntimeEnvironment.getApplication ();
	private final ContentResolver cr = app.getContentResolver ();
	/**
	 * setLocal stores names with a leading percent sign, so setLocal('bad', ...) is read back as
	 * %bad.
	 */
	private final Bundle locals = new Bundle ();

	@Test
	public void radiosSwitch () throws Exception
	{
		ScriptRunner.succeeds ("setWifi(false);\nsetBT(true);\nsetBTID('Pocket');\nmobileData(false);", locals);
		assertFalse (app.getSystemService (WifiManager.class).isWifiEnabled ());
		assertTrue (BluetoothAdapter.getDefaultAdapter ().isEnabled ());
		assertEquals ("Pocket", BluetoothAdapter.getDefaultAdapter ().getName ());
		assertFalse (app.getSystemService (TelephonyManager.class).isDataEnabled ());
	}

	@Test
	public void airplaneModeAndItsRadios () throws Exception
	{
		// Spaces in the radio list are dropped before saving, and a list naming an unknown radio
		// (radar) makes the call return false.
		ScriptRunner.succeeds ("setAirplaneMode(true);\nsetAirplaneRadios('cell, wifi');\nsetLocal('bad', '' + setAirplaneRadios('cell,radar'));", locals);
		assertEquals (1, Settings.Global.getInt (cr, Settings.Global.AIRPLANE_MODE_ON));
		assertEquals ("cell,wifi", Settings.Global.getString (cr, Settings.Global.AIRPLANE_MODE_RADIOS));
		assertEquals ("false", locals.getString ("%bad"));
		// Switching airplane mode also broadcasts the change intent, with its state extra set to
		// true.
		Intent changed = shadowOf (app).getBroadcastIntents ().stream ().filter (i -> Intent.ACTION_AIRPLANE_MODE_CHANGED.equals (i.getAction ())).findFirst ().get ();
		assertTrue (changed.getBooleanExtra ("state", false));
	}

	@Test
	public void autoSyncIsSetAndTetheringAnswersWhatTheHostAllows () throws Exception
	{
		// this host allows no tethering (and its tether call would block: see TetheringReflectorTest)
		ScriptRunner.succeeds ("setAutoSync(false);\nsetLocal('wifi', '' + wifiTether(true));\nsetLocal('usb', '' + usbTether(true));", locals);
		assertFalse (ContentResolver.getMasterSyncAutomatically ());
		assertEquals ("false", locals.getString ("%wifi"));
		assertEquals ("false", locals.getString ("%usb"));
	}

	@Test
	public void displaySettingsAndTheStatusBar () throws Exception
	{
		// displayTimeout takes hours, minutes and seconds: 0 h, 2 min and 30 s give 150 s, stored
		// as 150000 ms. stayOn('usb') stores 2, the platform's USB plugged flag.
		ScriptRunner.succeeds ("displayAutoBright(true);\ndisplayAutoRotate(false);\ndisplayTimeout(0, 2, 30);\nstayOn('usb');\npulse(true);\n"
			+ "statusBar(true);", locals);
		assertEquals (1, Settings.System.getInt (cr, "screen_brightness_mode"));
		assertEquals (0, Settings.System.getInt (cr, "accelerometer_rotation"));
		assertEquals (150000, Settings.System.getInt (cr, "screen_off_timeout"));
		assertEquals (2, Settings.Global.getInt (cr, "stay_on_while_plugged_in"));
		assertEquals (1, Settings.System.getInt (cr, "notification_light_pulse"));
		// The app's own status bar shadow records the last expand or collapse in a static flag.
		assertTrue (ShadowPanelStatusBarManager.expanded);
		ScriptRunner.succeeds ("statusBar(false);", locals);
		assertFalse (ShadowPanelStatusBarManager.expanded);
	}

	@Test
	public void nightAndCarModes () throws Exception
	{
		ScriptRunner.succeeds ("nightMode(true);\ncarMode(true);", locals);
		UiModeManager ui = app.getSystemService (UiModeManager.class);
		assertEquals (UiModeManager.MODE_NIGHT_YES, ui.getNightMode ());
		assertEquals (Configuration.UI_MODE_TYPE_CAR, ui.getCurrentModeType ());
	}

	@Test
	public void lockRebootClipboardAndVibration () throws Exception
	{
		// With no active device admin, systemLock reports false instead of locking.
		ScriptRunner.succeeds ("setLocal('notadmin', '' + systemLock());", locals);
		assertEquals ("false", locals.getString ("%notadmin"));
		shadowOf (app.getSystemService (DevicePolicyManager.class)).setActiveAdmin (new ComponentName (app, MyDeviceAdmin.class));
		// The shutdown counter is static and keeps growing across tests, so the check compares
		// against the count taken here.
		int shutdowns = ShadowShutdownPowerManager.shutdowns;
		// setClip with true appends to the current clip with a newline, which gives "one\ntwo". A
		// pattern holding a non-number entry makes vibratePattern return false.
		ScriptRunner.succeeds ("systemLock();\nreboot('recovery');\nshutdown();\nsetClip('one', false);\nsetClip('two', true);\n"
			+ "vibratePattern('0,100,50,200');\nsetLocal('bad', '' + vibratePattern('0,long'));", locals);
		assertTrue (app.getSystemService (KeyguardManager.class).isKeyguardLocked ());
		assertEquals (List.of ("recovery"), shadowOf (app.getSystemService (PowerManager.class)).getRebootReasons ());
		assertEquals (shutdowns + 1, ShadowShutdownPowerManager.shutdowns);
		assertEquals ("one\ntwo", app.getSystemService (ClipboardManager.class).getPrimaryClip ().getItemAt (0).getText ().toString ());
		assertArrayEquals (new long[] { 0, 100, 50, 200 }, shadowOf (app.getSystemService (Vibrator.class)).getPattern ());
		assertEquals ("false", locals.getString ("%bad"));
	}
}
