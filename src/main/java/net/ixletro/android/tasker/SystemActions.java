package net.ixletro.android.tasker;

import android.app.UiModeManager;
import android.app.admin.DevicePolicyManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.PowerManager;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * The task runner's actions on radios, network, display and the system: switches held in the
 * system settings, and the services that hold the others.
 */
final class SystemActions
{
	private static final String TAG = "SystemActions";
	/**
	 * Index i names the radio for the action's bool argument i; the checked ones are joined by
	 * commas, so bluetooth and wifi give "bluetooth,wifi".
	 */
	private static final String[] AIRPLANE_RADIOS = { "bluetooth", "cell", "nfc", "wifi", "wimax" };
	/**
	 * Stay on never, on AC, on USB, on any power.
	 */
	private static final int[] STAY_ON = { 0, BatteryManager.BATTERY_PLUGGED_AC, BatteryManager.BATTERY_PLUGGED_USB,
		BatteryManager.BATTERY_PLUGGED_AC | BatteryManager.BATTERY_PLUGGED_USB | BatteryManager.BATTERY_PLUGGED_WIRELESS };
	/**
	 * rebootModes' reasons for the power service; the last, shutdown, is no reboot.
	 */
	private static final String[] REBOOT_REASONS = { null, "recovery", "bootloader" };

	private static Object service (Context context, String name)
	{
		return ServiceLocator.getService (context, name, TAG, name);
	}

	@SuppressWarnings ("deprecation")
	static boolean setWifi (Context context, boolean on)
	{
		return ((WifiManager) service (context, Context.WIFI_SERVICE)).setWifiEnabled (on);
	}

	@SuppressWarnings ("deprecation")
	static boolean setBluetooth (Context context, boolean on)
	{
		BluetoothAdapter adapter = BluetoothReflector.getDefaultAdapter ();
		// A device without a Bluetooth adapter gives false without any call.
		return adapter != null && (on ? adapter.enable () : adapter.disable ());
	}

	static boolean setBluetoothName (Context context, String name)
	{
		BluetoothAdapter adapter = BluetoothReflector.getDefaultAdapter ();
		return adapter != null && adapter.setName (name);
	}

	/**
	 * Through the hidden connectivity call where the system has it, else the telephony service.
	 */
	@SuppressWarnings ("deprecation")
	static boolean setMobileData (Context context, boolean on)
	{
		if (TetheringReflector.isMobileDataAvailable ())
			TetheringReflector.setMobileDataEnabled ((ConnectivityManager) service (context, Context.CONNECTIVITY_SERVICE), on);
		else
			((TelephonyManager) service (context, Context.TELEPHONY_SERVICE)).setDataEnabled (on);
		// True whichever way was taken; neither call reports a result here.
		return true;
	}

	static boolean setAirplaneMode (Context context, boolean on)
	{
		// The setting is written first, and the broadcast goes out only after the write has
		// succeeded.
		if (!Settings.Global.putInt (context.getContentResolver (), ActionSpecs.getSettingKey (333), on ? 1 : 0))
			return false;
		// Receivers read the new state from the "state" extra.
		context.sendBroadcast (new Intent (Intent.ACTION_AIRPLANE_MODE_CHANGED).putExtra ("state", on));
		return true;
	}

	/**
	 * The radios that airplane mode turns off, one bool argument each.
	 */
	static boolean setAirplaneRadios (Context context, Action action)
	{
		// With no radio checked, the setting is written as an empty list.
		StringBuilder radios = new StringBuilder ();
		for (int i = 0; i < AIRPLANE_RADIOS.length; i++)
			if (action.getBoolArg (i).getValue ())
				radios.append (radios.length () > 0 ? "," : "").append (AIRPLANE_RADIOS[i]);
		return Settings.Global.putString (context.getContentResolver (), Settings.Global.AIRPLANE_MODE_RADIOS, radios.toString ());
	}

	static boolean setAutoSync (boolean on)
	{
		ContentResolver.setMasterSyncAutomatically (on);
		return true;
	}

	/**
	 * Tethers the first interface that can be, or untethers; false where the system allows no
	 * tethering of that kind.
	 */
	static boolean tether (Context context, boolean usb, boolean on)
	{
		// USB asks for USB tethering in particular; otherwise any tethering at all will do.
		if (!(usb ? TetheringReflector.hasUsbTethering (context) : TetheringReflector.isTetheringAvailable (context)))
			return false;
		String[] ifaces = TetheringReflector.getTetherableIfaces (context);
		if (StringUtils.isEmpty (ifaces))
			return false;
		// Only the first tetherable interface is switched; any others stay as they are.
		return on ? TetheringReflector.tether (context, ifaces[0]) : TetheringReflector.untether (context, ifaces[0]);
	}

	/**
	 * A value of the system settings under the action's key: Global for stay-on, System else.
	 */
	static boolean putSetting (Context context, int code, int value)
	{
		// 820 is the code stayOn passes, the only one that goes to the Global table.
		return code == 820 ? Settings.Global.putInt (context.getContentResolver (), ActionSpecs.getSettingKey (code), value)
			: Settings.System.putInt (context.getContentResolver (), ActionSpecs.getSettingKey (code), value);
	}

	/**
	 * Arguments: seconds, minutes, hours.
	 */
	static boolean displayTimeout (Context context, Action action)
	{
		// Hours 1, minutes 2, seconds 3 give ((1*60+2)*60+3)*1000 = 3723000 ms. The product is an
		// int, so it holds only up to about 596 hours.
		return putSetting (context, 812, ((action.getIntArg (2).getValue () * 60 + action.getIntArg (1).getValue ()) * 60
			+ action.getIntArg (0).getValue ()) * 1000);
	}

	static boolean stayOn (Context context, Action action)
	{
		// Argument 0 is never, 1 AC, 2 USB and 3 any power; any other index throws
		// ArrayIndexOutOfBoundsException.
		return putSetting (context, 820, STAY_ON[action.getIntArg (0).getValue ()]);
	}

	static boolean nightMode (Context context, boolean on)
	{
		((UiModeManager) service (context, Context.UI_MODE_SERVICE)).setNightMode (on ? UiModeManager.MODE_NIGHT_YES : UiModeManager.MODE_NIGHT_NO);
		return true;
	}

	static boolean carMode (Context context, boolean on)
	{
		UiModeManager ui = (UiModeManager) service (context, Context.UI_MODE_SERVICE);
		if (on)
			ui.enableCarMode (0);
		else
			ui.disableCarMode (0);
		return true;
	}

	/**
	 * Locks at once, as the app's device admin; false while it is not an active one.
	 */
	static boolean systemLock (Context context)
	{
		DevicePolicyManager dpm = (DevicePolicyManager) service (context, Context.DEVICE_POLICY_SERVICE);
		// Without the app's active admin, lockNow is never called.
		if (!dpm.isAdminActive (new ComponentName (context, MyDeviceAdmin.class)))
			return false;
		dpm.lockNow ();
		return true;
	}

	static boolean reboot (Context context, int mode)
	{
		PowerManager power = (PowerManager) service (context, Context.POWER_SERVICE);
		// Mode 0 is a plain reboot (null reason), 1 recovery and 2 bootloader; 3 or more shuts
		// down through the hidden call. A negative mode throws.
		if (mode < REBOOT_REASONS.length)
			power.reboot (REBOOT_REASONS[mode]);
		else
			ReflectionUtils.invokeMethodWithThreeArgs (ReflectionUtils.getMethodWithTypes (PowerManager.class, "shutdown",
				new Class[] { boolean.class, String.class, boolean.class }), power, -1, false, null, false);
		return true;
	}

	/**
	 * Sets the clipboard's text, or adds it on a new line.
	 */
	static boolean setClip (Context context, String text, boolean append)
	{
		ClipboardManager clip = (ClipboardManager) service (context, Context.CLIPBOARD_SERVICE);
		// Only the first item of the old clip is kept, as text: "a" and then "b" give "a\nb".
		if (append && clip.hasPrimaryClip ())
			text = clip.getPrimaryClip ().getItemAt (0).coerceToText (context) + "\n" + text;
		clip.setPrimaryClip (ClipData.newPlainText (null, text));
		return true;
	}

	/**
	 * The pattern is off and on times in milliseconds, from an off time, split by commas; anything
	 * else fails.
	 */
	static boolean vibratePattern (Context context, String pattern)
	{
		// "0,200,100,200" waits 0 ms, vibrates 200, pauses 100, vibrates 200; repeat -1 plays it
		// once. An empty or non-numeric part throws NumberFormatException.
		String[] parts = pattern.split (",");
		long[] times = new long[parts.length];
		for (int i = 0; i < parts.length; i++)
			times[i] = Long.parseLong (parts[i].trim ());
		((Vibrator) service (context, Context.VIBRATOR_SERVICE)).vibrate (VibrationEffect.createWaveform (times, -1));
		return true;
	}
}
