/*
 * Holds the fixed catalogue of built-in actions and answers per-code questions about them: names,
 * groups, argument specs, choice lists, units, availability and template scenes. At class load the
 * static block walks the actionSpecs table once. It fills a code-to-index map, a flat code list
 * and per-group code lists, the last split by whether each spec is a setting. Lookups by code then
 * go through getActionSpec, which sends codes of 1000 or more to one shared plugin spec.
 * loadActionNames and loadActionSpecs must run with a Context before name lookups, name searches
 * and group ordering are usable. initUnavailable builds the shared set of codes the device can't
 * run, which checkAvailability, updateThirdPartyAvailability, isAvailable and writeAvailableXml
 * then extend or read.
 */
package net.ixletro.android.tasker;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.hardware.Camera;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.text.TextUtils;

import com.android.internal.telephony.ITelephony;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Static-only holder: all state lives in static fields filled by the static initializer and by the
 * load and init methods, so the order in which those are first called decides what the lookup
 * methods can see.
 */
public final class ActionSpecs {

	// label ids for the array process action
	public static final int[] arrayProcessLabelIds = { 2001, 113, 126, 1181, 96, 371, 90, 857, 370, 1769, 1927, 899, 1368, 1491 };

	public static String[] colourNames = { "bw", "eblue", "egreen", "ered", "grey", "alpha" };

	/**
	 * Read only through getSortOrder, which indexes this array directly, so an argument outside 0
	 * to 3 throws ArrayIndexOutOfBoundsException.
	 */
	private static final int[] sortOrders = { 1, 2, 0, 8 };

	public static final String[] rebootModes = { "normal", "recovery", "bootloader", "shutdown" };

	public static final String[] componentTypes = { "receiver", "activity", "service" };

	public static final String[] mediaKeyActions = { "next", "pause", "previous", "toggle", "stop", "play" };

	public static final String[] audioStreamNames = { "call", "system", "ringer", "media", "alarm", "notification" };

	public static final String[] keyNames = { "back", "call", "camera", "endcall", "menu", "volup", "voldown", "search" };

	public static final String[] dpadDirections = { "up", "down", "left", "right", "press" };

	public static final String[] rotationAngles = { "45", "90", "135", "180" };

	/**
	 * Parallel to whiteBalanceLabelIds: both hold eight entries and position i in one matches
	 * position i in the other, so entries must be added or removed in both together.
	 */
	public static String[] whiteBalanceModes = {
		"auto",
		"cloudy-daylight",
		"daylight",
		"fluorescent",
		"incandescent",
		"shade",
		"twilight",
		"warm-fluorescent",
	};

	/**
	 * Returned as the choices for action 101, option 7, by getOptionChoices, after each id is
	 * resolved through ResourceArrays.getStrings.
	 */
	public static int[] whiteBalanceLabelIds = { 365, 889, 513, 206, 1554, 1393, 618, 1525 };

	public static String[] flashModes = {
		"auto",
		"off",
		"on",
		"red-eye",
		"torch",
	};

	/**
	 * Parallel to focusLabelIds, six entries each, matched by position.
	 */
	public static String[] focusModes = {
		"auto",
		"fixed",
		"macro",
		"infinity",
		"edof",
		"continuous-picture",
	};

	/**
	 * Mixes one R.string id with plain label ids; the whole array goes to
	 * ResourceArrays.getStrings for action 101, option 9.
	 */
	public static int[] focusLabelIds = { 365, 507, 100, 314, R.string.pl_edof, 1078 };

	/**
	 * Used by getOptionChoices as the labels for action 101, option 8.
	 */
	public static int[] effectLabelIds = { 365, 1323, 1878, 543, 193 };

	/**
	 * Parallel to sceneLabelIds: sixteen entries each, matched by position.
	 */
	public static String[] sceneModes = {
		"auto",
		"action",
		"barcode",
		"beach",
		"candlelight",
		"fireworks",
		"landscape",
		"night",
		"night-portrait",
		"party",
		"portrait",
		"snow",
		"sports",
		"steady-photo",
		"sunset",
		"theatre",
	};

	/**
	 * Used by getOptionChoices as the labels for action 101, option 6; keep its order in step with
	 * sceneModes.
	 */
	public static int[] sceneLabelIds = { 365, 405, 911, 13, 68, 1700, 500, 1196, 1109, 227, 44, 811, 941, 1452, 1030, 1047 };

	public static String[] conversionFunctions = 
	{ 
		"byteToKbyte",
		"byteToMbyte", 
		"byteToGbyte", 
		"datetimeToSec",
		"secToDatetime", 
		"secToDatetimeM", 
		"secToDatetimeL", 
		"htmlToText",
		"celsToFahr",
		"fahrToCels",
		"centToInch",
		"inchToCent",
		"metreToFeet",
		"feetToMetre",
		"kgToPound",
		"poundToKg",
		"kmToMile",
		"mileToKm",
		"urlDecode",
		"urlEncode",
		"binToDec",
		"decToBin",
		"hexToDec",
		"decToHex",
		"base64encode",
		"base64decode",
		"toMd5",
		"toSha1",
		"toLowerCase", 
		"toUpperCase", 
		"toUpperCaseFirst", 
	};

	/**
	 * Nine packed colour integers read only through getMaskValue, which indexes directly, so valid
	 * indices are 0 to 8.
	 */
	private static final int[] colourValues = { -65536, -16711936, -16776961, -256, -16711681, -65281, -23296, -38476, -1 };

	/**
	 * The codes getBlocked reports; it searches this array linearly with StringUtils.indexOf.
	 */
	private static final int[] scriptActionCodes = { 30, 35, 134 };

	// action codes which can't be used on this device
	private static Set unavailableCodes = null;

	/**
	 * One spec shared by every plugin action: getActionSpec returns it for any code of 1000 or
	 * more, so all plugins report the same argument count, types, labels and defaults from here.
	 * Its timeout argument spec is a string concatenated from PluginRegistry.getMaxTimeout while
	 * the class loads, so a later change to that maximum is not reflected here.
	 */
	private static final ActionSpec pluginSpec = new ActionSpec(1000, -1, 100, 4, "plugin", 5, 568, "", 0, 1, 1, 124, "", 0, 0, 1, 1257, "", 0,
			0, 0, 1187, "0:" + PluginRegistry.getMaxTimeout() + ":0", 0, 0);

	/**
	 * Master table of built-in actions. The position of a spec in this array is the index stored
	 * in codeIndexMap and used for actionNames, so the two arrays stay parallel. Every spec's
	 * groupCode must be a key of labelResIds, or the static block throws NullPointerException when
	 * it adds the code to codesByGroup. Codes must stay below 1000, since getActionSpec routes
	 * 1000 and up to pluginSpec, and must be unique, since a repeated code would leave
	 * codeIndexMap pointing at the later entry while actionCodeList held both.
	 */
	private static final ActionSpec[] actionSpecs = {new ActionSpec(115, 865, 140, 4, "deprecated", 0, 973, "", 0, 1, 1, 1614, "", 0, 1, 1, 66,
			"uvar:1", 0, 0), new ActionSpec(411, 1637, 140, 0, "deprecated", 1, 1637, "s:4", 0, 0),
			new ActionSpec(151, 1637, 140, 0, "deprecated", 3, 1637, "", 0, 0, 3, 1637, "", 0, 0, 3, 1637, "", 0, 0),
			new ActionSpec(594, 1637, 140, 0, "deprecated"), new ActionSpec(876, 1637, 140, 0, "deprecated"),
			new ActionSpec(500, 1637, 140, 0, "deprecated"), new ActionSpec(510, 1637, 140, 0, "deprecated"),
			new ActionSpec(520, 1637, 140, 0, "deprecated"), new ActionSpec(777, 1637, 140, 0, "deprecated"),
			new ActionSpec(540, 1637, 140, 0, "deprecated"), new ActionSpec(530, 1637, 140, 0, "deprecated"),
			new ActionSpec(696, 1637, 140, 0, "deprecated"), new ActionSpec(557, 1637, 140, 0, "deprecated"),
			new ActionSpec(548, 496, 10, 0, "flash", 1, 1715, "s:4", 0, 1, 3, 228, "", 0, 0),
			new ActionSpec(343, 567, 65, 4, "test_media", 0, 973, "", 0, 1, 1, 1614, "", 0, 1, 1, 66, "uvar:1", 0, 1),
			new ActionSpec(156, 810, 65, 0, "midi_play", 0, 1207, "", 0, 0, 0, 1111, "", 0, 0, 0, 717, "100:1000:300", 0, 0, 1,
			1489, "score:3", 0, 1),
			new ActionSpec(523, 1036, 10, 0, "notification", 1, 1869, "w:1", 0, 1, 1, 1715, "s:3:?", 0, 0, 4, 1159, "", 0, 0, 0,
			1863, "0:99", 0, 0, 3, 1050, "", 0, 0, 0, 1608, "1:5:3", 0, 0),
			new ActionSpec(525, 292, 10, 0, "notification_led", 1, 1869, "w:1", 0, 1, 1, 1715, "s:3:?", 0, 0, 4, 1159, "", 0, 0,
			0, 1863, "0:99", 0, 0, 0, 1119, "", 0, 0, 0, 556, "1:1000:500", 0, 0, 0, 1608, "1:5:3", 0, 0),
			new ActionSpec(538, 1413, 10, 0, "notification_sound", 1, 1869, "w:1", 0, 1, 1, 1715, "s:3:?", 0, 0, 4, 1159, "", 0,
			0, 0, 1863, "0:99", 0, 0, 1, 829, "f:2:?", 0, 0, 0, 1608, "1:5:3", 0, 0),
			new ActionSpec(536, 1154, 10, 0, "notification_vibrate", 1, 1869, "w:1", 0, 1, 1, 1715, "s:3:?", 0, 0, 4, 1159, "",
			0, 0, 0, 1863, "0:99", 0, 0, 1, 705, "v:4:?", 0, 0, 0, 1608, "1:5:3", 0, 0),
			new ActionSpec(551, 33, 10, 0, "menu", 1, 1869, "w:1:?", 0, 1, 1, 1179, "b:2:?", 0, 0, 1, 1121, "sname", 0, 0, 0,
			1187, "1:600:30", 0, 0, 3, 1711, "true", 0, 0),
			new ActionSpec(779, 309, 10, 0, "cancel_notification", 1, 1869, "w:1:?", 0, 1, 3, 1804, "", 0, 0),
			new ActionSpec(550, 675, 10, 0, "popup", 1, 1869, "w:1:?", 0, 1, 1, 1715, "s:5", 0, 1, 1, 1179, "b:2:?", 0, 0, 1,
			1121, "sname", 0, 0, 0, 1187, "1:600:5", 0, 0, 3, 1711, "true", 0, 0),
			new ActionSpec(941, 1640, 10, 0, "html_popup", 1, 835, "s:12", 0, 1, 1, 1121, "sname", 0, 0, 0, 1187, "1:600:5", 0,
			0, 3, 1711, "true", 0, 0),
			new ActionSpec(552, 1954, 10, 0, "popup_task_buttons", 1, 1715, "w:5:?", 0, 1, 0, 1784, "", 0, 0, 1, 1701, "m:1:?",
			0, 1, 1, 1701, "m:1:?", 0, 1, 1, 1701, "m:1:?", 0, 1, 1, 1179, "b:2:?", 0, 0, 1, 1121, "sname", 0, 0, 0,
			1187, "1:600:10", 0, 0, 3, 1711, "true", 0, 0),
			new ActionSpec(999, 1636, 10, 0, "set_light", 1, 1053, "light:1", 0, 1, 0, 187, "0:255", 0, 1),
			new ActionSpec(511, 193, 10, 1, "torch", 3, 1053, "", 0, 1),
			new ActionSpec(61, 728, 10, 4, "vibrate", 0, 1990, "1:1000:200", 0, 1),
			new ActionSpec(62, 1803, 10, 4, "vibrate_pattern", 1, 705, "v:2", 0, 0),
			new ActionSpec(344, 1259, 15, 4, "test_app", 0, 973, "", 0, 1, 1, 1614, "", 0, 1, 1, 66, "uvar:1", 0, 1),
			new ActionSpec(815, 375, 15, 0, "list_apps", 0, 973, "", 0, 1, 1, 337, "t:1:?", 0, 1, 1, 66, "uvar:1", 0, 1),
			new ActionSpec(349, 1076, 104, 0, "test_system", 0, 973, "", 0, 1, 1, 1614, "", 0, 1, 1, 66, "uvar:1", 0, 1),
			new ActionSpec(566, 1907, 104, 0, "set_alarm", 0, 653, "0:23", 0, 1, 0, 1923, "0:59", 0, 1, 1, 715, "t:1:?", 0, 0,
			3, 730, "", 0, 0),
			new ActionSpec(543, 999, 104, 0, "start_timer", 0, 1593, "1:86400:10", 0, 1, 1, 715, "t:1:?", 0, 0, 3, 1215, "", 0,
			0),
			new ActionSpec(567, 689, 15, 4, "calendar_insert", 1, 1718, "t:1:?", 0, 0, 1, 1929, "ccal:1", 1, 0, 1, 1869,
			"ctit:1", 1, 0, 1, 1616, "t:3:?", 0, 0, 1, 1212, "cloc:1:?", 1, 0, 3, 996, "", 0, 0, 3, 824, "", 0, 0),
			new ActionSpec(25, 949, 15, 0, "go_home", 0, 386, "0:20", 0, 1),
			new ActionSpec(18, 938, 15, 4, "kill_app", 2, 548, "", 0, 1, 3, 1019, "", 0, 1),
			new ActionSpec(20, 273, 15, 4, "load_app", 2, 548, "", 0, 1, 1, 1614, "t:5:?", 0, 1, 3, 687, "", 0, 0, 3, 1451, "",
			0, 0), new ActionSpec(22, 639, 15, 0, "load_last_app"),
			new ActionSpec(119, 456, 60, 4, "open_map", 0, 1784, "", 0, 1, 1, 46, "t:2:?", 0, 1, 1, 1704, "latlong:2:?", 0, 0,
			0, 1856, "1:23", 0, 0, 1, 764, "w:1:?", 0, 0),
			new ActionSpec(303, 799, 20, 1, "alarm_volume", 0, 343, "0:255", 0, 1, 3, 870, "", 0, 0, 3, 1861, "", 0, 0),
			new ActionSpec(311, 350, 20, 1, "bt_voice_volume", 0, 343, "0:255", 0, 1, 3, 870, "", 0, 0, 3, 1861, "", 0, 0),
			new ActionSpec(309, 635, 20, 1, "dtmf_volume", 0, 343, "0:255", 0, 1, 3, 870, "", 0, 0, 3, 1861, "", 0, 0),
			new ActionSpec(177, 634, 20, 2, "haptic_feedback", 3, 1053, "", 0, 1),
			new ActionSpec(306, 1555, 20, 1, "call_volume", 0, 343, "0:255", 0, 1, 3, 870, "", 0, 0, 3, 1861, "", 0, 0),
			new ActionSpec(307, 1152, 20, 1, "music_volume", 0, 343, "0:255", 0, 1, 3, 870, "", 0, 0, 3, 1861, "", 0, 0),
			new ActionSpec(301, 1794, 20, 1, "mic_mute", 3, 1053, "", 0, 1),
			new ActionSpec(259, 699, 20, 2, "notification_pulse", 3, 1053, "", 0, 1),
			new ActionSpec(305, 682, 20, 1, "notification_volume", 0, 343, "0:255", 0, 1, 3, 870, "", 0, 0, 3, 1861, "", 0, 0),
			new ActionSpec(258, 1948, 20, 1, "system_notification_vibrate", 3, 1053, "", 0, 1),
			new ActionSpec(304, 597, 20, 1, "ringer_volume", 0, 343, "0:255", 0, 1, 3, 870, "", 0, 0, 3, 1861, "", 0, 0),
			new ActionSpec(256, 846, 20, 1, "ringer_vibrate", 3, 1053, "", 0, 1),
			new ActionSpec(308, 1818, 20, 1, "system_volume", 0, 343, "0:255", 0, 1, 3, 870, "", 0, 0, 3, 1861, "", 0, 0),
			new ActionSpec(312, 288, 20, 5, "interrupt_mode", 0, 1784, "", 0, 1),
			new ActionSpec(310, 502, 20, 1, "silent_mode", 0, 1784, "", 0, 1),
			new ActionSpec(136, 1190, 20, 2, "sound_effects", 3, 1053, "", 0, 1),
			new ActionSpec(254, 853, 20, 1, "speakerphone", 3, 1053, "", 0, 1), new ActionSpec(200, 149, 30, 0, null),
			new ActionSpec(236, 236, 30, 0, null), new ActionSpec(199, 1921, 30, 0, null), new ActionSpec(201, 115, 30, 0, null),
			new ActionSpec(202, 1319, 30, 0, null), new ActionSpec(216, 945, 30, 0, null),
			new ActionSpec(251, 1114, 30, 0, "dialog_battery_info_settings"), new ActionSpec(226, 1547, 30, 0, null),
			new ActionSpec(218, 1245, 30, 0, null), new ActionSpec(203, 99, 30, 0, null), new ActionSpec(198, 1133, 30, 0, null),
			new ActionSpec(959, 1647, 30, 0, null), new ActionSpec(234, 138, 30, 0, null), new ActionSpec(222, 408, 30, 0, null),
			new ActionSpec(210, 880, 30, 0, null), new ActionSpec(204, 1139, 30, 0, null), new ActionSpec(224, 542, 30, 0, null),
			new ActionSpec(208, 1140, 30, 0, null), new ActionSpec(227, 1095, 30, 0, null), new ActionSpec(228, 1034, 30, 0, null),
			new ActionSpec(956, 1347, 30, 0, null), new ActionSpec(958, 1565, 30, 0, null), new ActionSpec(957, 1243, 30, 0, null),
			new ActionSpec(257, 1548, 30, 0, null), new ActionSpec(238, 505, 30, 0, null),
			new ActionSpec(229, 1805, 30, 0, null), new ActionSpec(230, 643, 30, 0, null), new ActionSpec(220, 590, 30, 0, null),
			new ActionSpec(231, 1000, 30, 0, null), new ActionSpec(232, 1942, 30, 0, null), new ActionSpec(211, 484, 30, 0, null),
			new ActionSpec(206, 4, 30, 0, null), new ActionSpec(212, 521, 30, 0, null), new ActionSpec(214, 979, 30, 0, null),
			new ActionSpec(348, 1320, 40, 0, "test_display", 0, 973, "", 0, 1, 1, 1614, "", 0, 1, 1, 66, "uvar:1", 0, 1),
			new ActionSpec(808, 1033, 40, 2, "screen_brightness_auto", 3, 1053, "", 0, 1),
			new ActionSpec(150, 753, 40, 1, "keyguard", 3, 1053, "", 0, 1),
			new ActionSpec(15, 1264, 40, 0, "lock", 1, 1869, "w:1:?", 0, 1, 1, 835, "c:1", 0, 0, 3, 1793, "", 0, 0, 3, 171, "",
			0, 0, 3, 1186, "", 0, 0, 1, 1179, "b:2:?", 0, 0, 1, 1121, "sname", 0, 0),
			new ActionSpec(16, 1377, 40, 0, "system_lock"),
			new ActionSpec(810, 106, 40, 2, "screen_brightness", 0, 343, "0:255:128", 0, 1, 3, 1631, "", 0, 0, 3, 778, "", 0, 0,
			3, 56, "true", 0, 0),
			new ActionSpec(812, 40, 40, 2, "screen_timeout", 0, 625, "0:59", 0, 1, 0, 1143, "0:59", 0, 1, 0, 653, "0:23", 0, 1),
			new ActionSpec(822, 1443, 40, 2, "accelerometer", 3, 1053, "", 0, 1),
			new ActionSpec(109, 1534, 40, 1, "set_wallpaper", 1, 20, "b:2:?", 0, 1, 3, 1930, "", 0, 1, 3, 1051, "", 0, 1),
			new ActionSpec(512, 1462, 40, 0, "status_bar", 0, 1053, "", 0, 1),
			new ActionSpec(820, 1899, 40, 2, "stay_on", 0, 1784, "", 0, 1), new ActionSpec(806, 792, 40, 0, "poke_display"),
			new ActionSpec(988, 902, 40, 1, "car_mode", 3, 1053, "", 0, 1, 3, 949, "", 0, 0),
			new ActionSpec(989, 267, 40, 1, "night_mode", 0, 1784, "", 0, 1),
			new ActionSpec(342, 1110, 50, 4, "test_file", 0, 973, "", 0, 1, 1, 1614, "", 0, 1, 1, 66, "uvar:1", 0, 1, 3, 1019,
			"", 0, 0),
			new ActionSpec(900, 1178, 50, 0, "browse_files", 1, 1427, "d:2:?", 0, 1, 1, 337, "t:1:?", 0, 1, 3, 1267, "", 0, 1),
			new ActionSpec(412, 114, 50, 4, "list_files", 1, 1427, "d:2", 0, 1, 1, 337, "t:1:?", 0, 0, 3, 1267, "", 0, 0, 3,
			1019, "", 0, 0, 1, 248, "uvar:1", 0, 1),
			new ActionSpec(409, 253, 50, 4, "make_dir", 1, 1427, "d:2", 0, 1, 3, 546, "", 0, 0, 3, 1019, "", 0, 0),
			new ActionSpec(408, 1487, 50, 4, "delete_dir", 1, 1427, "d:2", 0, 1, 3, 725, "", 0, 0, 3, 1019, "", 0, 0),
			new ActionSpec(405, 221, 50, 4, "copy_dir", 1, 156, "f:2", 0, 1, 1, 187, "d:2", 0, 1, 3, 1019, "", 0, 0),
			new ActionSpec(404, 1128, 50, 4, "copy_file", 1, 156, "f:2", 0, 1, 1, 187, "d:2", 0, 1, 3, 1019, "", 0, 0),
			new ActionSpec(406, 1760, 50, 4, "delete_file", 1, 1385, "f:2", 0, 1, 0, 1482, "0:10:0", 0, 0, 3, 1019, "", 0, 0),
			new ActionSpec(400, 259, 50, 4, "move_file", 1, 156, "f:2", 0, 1, 1, 187, "d:2", 0, 1, 3, 1019, "", 0, 0),
			new ActionSpec(102, 800, 50, 4, "view_file", 1, 1385, "f:2", 0, 1, 1, 1936, "mime:1:?", 0, 1),
			new ActionSpec(417, 558, 50, 4, "read_file", 1, 1385, "f:2", 0, 1, 1, 1634, "uvar:1", 0, 1),
			new ActionSpec(776, 284, 50, 4, "read_binary", 1, 1385, "f:2", 0, 1, 1, 1634, "uvar:1", 0, 1),
			new ActionSpec(775, 1996, 50, 4, "write_binary", 1, 248, "uvar:1", 0, 1, 1, 1385, "f:2", 0, 1),
			new ActionSpec(415, 875, 50, 4, "read_file_part", 1, 1385, "f:2", 0, 1, 1, 825, "var:1:?", 0, 1, 1, 1634, "uvar:1",
			0, 1),
			new ActionSpec(416, 71, 50, 4, "read_file_part", 1, 1385, "f:2", 0, 1, 1, 82, "var:1:?", 0, 1, 1, 1634, "uvar:1", 0,
			1),
			new ActionSpec(410, 922, 50, 4, "write_file", 1, 1385, "f:2", 0, 1, 1, 1715, "t:5", 0, 0, 3, 1338, "", 0, 1, 3, 493,
			"true", 0, 0), new ActionSpec(422, 145, 50, 4, "unzip_file", 1, 1385, "f:2", 0, 1, 3, 95, "", 0, 1),
			new ActionSpec(420, 1650, 50, 4, "zip_file", 1, 1385, "f:2", 0, 1, 3, 1081, "", 0, 1, 0, 343, "1:9:8", 0, 1, 1,
			1759, "f:1:?", 0, 1), new ActionSpec(476, 708, 50, 4, "gunzip_file", 1, 1385, "f:2", 0, 1, 3, 95, "", 0, 1),
			new ActionSpec(475, 560, 50, 4, "gzip_file", 1, 1385, "f:2", 0, 1, 3, 1081, "", 0, 1),
			new ActionSpec(434, 772, 45, 4, "encrypt_file", 1, 1385, "f:2", 1, 1, 1, 7, "k:1:?", 1, 1, 3, 762, "", 0, 0, 3, 469,
			"", 0, 0),
			new ActionSpec(435, 1738, 45, 4, "decrypt_file", 1, 1385, "f:2", 1, 1, 1, 7, "k:1:?", 1, 1, 3, 1206, "", 0, 1),
			new ActionSpec(428, 559, 45, 4, "encrypt_file", 1, 1427, "d:2", 1, 1, 1, 7, "k:1:?", 1, 1, 3, 762, "", 0, 0, 3, 469,
			"", 0, 0),
			new ActionSpec(429, 1429, 45, 4, "decrypt_file", 1, 1427, "d:2", 1, 1, 1, 7, "k:1:?", 1, 1, 3, 1206, "", 0, 1),
			new ActionSpec(436, 1077, 45, 4, "enter_passphrase", 1, 1869, "t:3:?", 0, 0, 1, 7, "k:1:?", 1, 1, 3, 730, "", 0, 1,
			1, 1179, "b:2:?", 0, 0, 1, 1121, "sname", 0, 0, 0, 1187, "1:600:120", 0, 0, 3, 1711, "true", 0, 0),
			new ActionSpec(423, 1343, 45, 0, "set_passphrase", 1, 1257, "k:1:?", 1, 1, 1, 7, "pp:1", 1, 0),
			new ActionSpec(437, 596, 45, 0, "clear_passphrase", 1, 1257, "k:1:?", 1, 1),
			new ActionSpec(513, 586, 55, 0, "close_system_dialogs"), new ActionSpec(703, 746, 55, 4, "button", 0, 748, "", 0, 1),
			new ActionSpec(701, 1944, 55, 4, "dpad", 0, 748, "", 0, 1, 0, 57, "1:10", 0, 1),
			new ActionSpec(702, 73, 55, 4, "type", 1, 1715, "t:2", 0, 1, 0, 57, "1:10", 0, 1),
			new ActionSpec(903, 935, 55, 0, "get_voice", 1, 1869, "w:1:?", 0, 1, 0, 768, "", 0, 0, 1, 1262, "la:1:?", 0, 1, 0,
			1796, "1:50", 0, 0, 0, 1187, "3:40:30", 0, 1), new ActionSpec(804, 1872, 55, 0, "input_method_select"),
			new ActionSpec(987, 32, 55, 0, null), new ActionSpec(904, 1217, 55, 0, "voice_command"),
			new ActionSpec(443, 1752, 65, 0, "android_media_control", 0, 808, "", 0, 1, 3, 1724, "true", 0, 1, 2, 548, "", 0, 1),
			new ActionSpec(189, 1240, 52, 0, "crop_image", 0, 1675, "0:100:0", 0, 0, 0, 1529, "0:100:0", 0, 0, 0, 652,
			"0:100:0", 0, 0, 0, 738, "0:100:0", 0, 0), new ActionSpec(190, 1552, 52, 0, "flip_image", 0, 486, "", 0, 1),
			new ActionSpec(193, 1897, 52, 0, "resize_image", 0, 447, "", 0, 1, 0, 224, "", 0, 1),
			new ActionSpec(188, 697, 52, 0, "load_image", 4, 869, "?", 0, 1, 0, 747, "10:99999", 0, 0, 3, 1375, "", 0, 0),
			new ActionSpec(185, 51, 52, 0, "filter_image", 0, 1784, "", 0, 1, 0, 1952, "1:255:200", 0, 1),
			new ActionSpec(187, 1352, 52, 0, "save_image", 1, 1385, "f:2", 0, 1, 0, 1421, "1:100:85", 0, 0, 3, 383, "true", 0,
			0), new ActionSpec(191, 434, 52, 0, "rotate_image", 0, 486, "", 0, 1, 0, 1431, "", 0, 1),
			new ActionSpec(490, 1298, 65, 0, "grab_media_button", 0, 1355, "", 0, 1),
			new ActionSpec(445, 379, 65, 4, "music_play", 1, 1385, "f:2", 0, 1, 0, 850, "0:300", 0, 1, 3, 740, "", 0, 1, 0,
			2014, "0:0:3", 0, 0),
			new ActionSpec(447, 1435, 65, 4, "music_play_dir", 1, 1427, "d:2", 0, 1, 3, 1613, "", 0, 1, 3, 1310, "", 0, 1, 3,
			52, "", 0, 1, 3, 406, "", 0, 0, 0, 1072, "0:60", 0, 1),
			new ActionSpec(451, 169, 65, 4, "music_forward", 0, 1172, "0:300:5", 0, 1),
			new ActionSpec(453, 0, 65, 4, "music_back", 0, 1172, "0:300:5", 0, 1),
			new ActionSpec(449, 1756, 65, 4, "music_stop", 3, 509, "", 0, 1),
			new ActionSpec(171, 332, 10, 0, "beep", 0, 1180, "20:16000:8000", 0, 1, 0, 1575, "1:10000:1000", 0, 1, 0, 1937,
			"1:100:50", 0, 0, 0, 2014, "0:0:3", 0, 0),
			new ActionSpec(172, 769, 10, 0, "morse", 1, 1715, "t:1", 0, 1, 0, 1180, "20:16000:4000", 0, 1, 0, 14, "1:100:80", 0,
			1, 0, 1937, "1:100:50", 0, 0, 0, 2014, "0:0:3", 0, 0),
			new ActionSpec(192, 1339, 65, 0, "play_ringtone", 0, 973, "", 0, 1, 1, 1861, "rtn:1:?", 0, 1, 0, 2014, "0:0:4", 0,
			0),
			new ActionSpec(101, 201, 65, 4, "take_photo", 0, 1763, "", 0, 1, 1, 1812, "t:1", 0, 1, 0, 388, "", 0, 0, 3, 1545,
			"true", 0, 0, 3, 718, "", 0, 0, 1, 1290, "psize:1:?", 0, 1, 0, 1348, "", 0, 1, 0, 391, "", 0, 1, 0, 1684,
			"", 0, 1, 0, 396, "", 0, 1),
			new ActionSpec(455, 1442, 65, 4, "sound_record", 1, 1385, "f:2", 0, 1, 0, 869, "", 0, 1, 0, 1141, "0:500", 0, 0, 0,
			369, "", 0, 0, 0, 1207, "", 0, 0), new ActionSpec(657, 1122, 65, 4, "sound_record_stop"),
			new ActionSpec(457, 1533, 20, 1, "ringtone", 0, 973, "", 0, 1, 1, 1861, "rtn:1", 0, 1),
			new ActionSpec(459, 690, 65, 0, "scan_card", 1, 1385, "f:2:?", 0, 0),
			new ActionSpec(877, 202, 104, 4, "send_intent", 1, 1355, "t:1:?", 0, 1, 0, 1021, "", 0, 0, 1, 1936, "mime:1:?", 0,
			0, 1, 1614, "t:4:?", 0, 0, 1, 663, "t:1:?", 0, 0, 1, 663, "t:1:?", 0, 0, 1, 663, "t:1:?", 0, 0, 1, 124,
			"t:1:?", 0, 1, 1, 1619, "t:1:?", 0, 1, 0, 1531, "", 0, 0),
			new ActionSpec(901, 313, 60, 0, "stop_fix", 0, 869, "", 0, 1),
			new ActionSpec(902, 1329, 60, 4, "get_fix", 0, 869, "", 0, 1, 0, 1187, "10:240:100", 0, 1, 3, 417, "", 0, 0, 3,
			1702, "", 0, 0),
			new ActionSpec(915, 595, 104, 5, "setcpu", 0, 1551, "", 0, 1, 1, 293, "cpug:1", 0, 1, 0, 1247, "", 0, 1, 0, 1015,
			"", 0, 1), new ActionSpec(332, 229, 60, 5, "gps_status", 3, 1053, "", 0, 1),
			new ActionSpec(59, 693, 104, 4, "reboot", 0, 973, "", 0, 1),
			new ActionSpec(112, 1367, 35, 4, "run_script", 1, 1257, "r:1", 0, 1, 3, 59, "", 0, 0, 1, 1074, "t:2:?", 0, 0),
			new ActionSpec(664, 1484, 35, 4, "java_func", 1, 589, "jp:1:?", 0, 0, 1, 130, "jc:1:?", 0, 1, 1, 1254, "jfu:3", 0,
			1, 1, 400, "jp:1:?", 0, 0, 1, 400, "jp:1:?", 0, 0, 1, 400, "jp:1:?", 0, 0, 1, 400, "jp:1:?", 0, 0, 1, 400,
			"jp:1:?", 0, 0, 1, 400, "jp:1:?", 0, 0, 1, 400, "jp:1:?", 0, 0),
			new ActionSpec(665, 722, 35, 0, "java_object", 0, 1784, "", 0, 1, 1, 1257, "t:1:?", 0, 1),
			new ActionSpec(123, 1958, 35, 4, "run_shell", 1, 1027, "t:3", 0, 1, 0, 1187, "0:120", 0, 0, 3, 1019, "", 0, 0, 1,
			710, "uvar:1:?", 0, 0, 1, 261, "uvar:1:?", 0, 0, 1, 66, "uvar:1:?", 0, 0),
			new ActionSpec(124, 1145, 50, 0, "remount", 0, 1624, "", 0, 1, 3, 1580, "", 0, 1),
			new ActionSpec(559, 1693, 10, 4, "say", 1, 1715, "s:4", 0, 1, 1, 250, "l:1", 0, 1, 0, 2014, "0:0:3", 0, 0, 0, 1585,
			"1:10:5", 0, 0, 0, 14, "1:10:5", 0, 0, 3, 1900, "true", 0, 0, 3, 1841, "", 0, 0, 3, 417, "", 0, 0),
			new ActionSpec(699, 389, 10, 4, "say", 1, 1715, "s:4", 0, 1, 1, 250, "l:1", 0, 0, 1, 1385, "d:2", 0, 1, 0, 1585,
			"1:10:5", 0, 0, 0, 14, "1:10:5", 0, 0, 3, 417, "", 0, 0), new ActionSpec(697, 1205, 10, 0, "shut_up"),
			new ActionSpec(100, 1839, 104, 0, "search", 1, 1886, "t:1", 0, 1, 3, 1537, "", 0, 0),
			new ActionSpec(157, 527, 104, 0, "quick_setting_add", 1, 764, "w:1", 0, 1, 4, 1159, "", 0, 0, 3, 877, "true", 0, 0),
			new ActionSpec(158, 562, 104, 0, "quick_setting_remove", 1, 764, "w:1", 0, 1),
			new ActionSpec(105, 153, 104, 0, "set_clipboard", 1, 1715, "t:5", 0, 1, 3, 1922, "", 0, 0),
			new ActionSpec(440, 1197, 104, 0, null, 1, 438, "tz:1", 0, 1),
			new ActionSpec(333, 908, 80, 2, "airplane_mode", 3, 1053, "", 0, 1),
			new ActionSpec(323, 1767, 80, 1, "airplane_radios", 3, 1148, "", 0, 1, 3, 674, "", 0, 1, 3, 1118, "", 0, 1, 3, 813,
			"", 0, 1, 3, 298, "", 0, 1), new ActionSpec(331, 1522, 80, 1, "auto_sync", 3, 1053, "", 0, 1),
			new ActionSpec(294, 1148, 80, 5, "bluetooth_status", 3, 1053, "", 0, 1),
			new ActionSpec(346, 1346, 90, 4, "test_phone", 0, 973, "", 0, 1, 1, 1614, "", 0, 1, 1, 66, "uvar:1", 0, 1),
			new ActionSpec(296, 755, 90, 1, "bluetooth_sco", 3, 1053, "", 0, 1),
			new ActionSpec(295, 300, 80, 1, "bluetooth_name", 1, 1257, "t:1", 0, 1),
			new ActionSpec(252, 1415, 90, 0, "set_sms_app", 2, 548, "", 0, 1),
			new ActionSpec(104, 1777, 80, 0, "view_url", 1, 963, "t:2", 0, 1),
			new ActionSpec(125, 1574, 80, 0, "email_compose", 1, 826, "t:2:?", 0, 1, 1, 839, "w:2:?", 0, 1, 1, 715, "s:5:?", 0,
			0),
			new ActionSpec(118, 1063, 80, 4, "http_get", 1, 830, "t:1", 0, 1, 1, 1624, "t:2:?", 0, 0, 1, 2024, "t:3:?", 0, 0, 1,
			1811, "t:2:?", 0, 0, 1, 1372, "t:1:?", 0, 0, 0, 1502, "1:120:10", 0, 0, 1, 1936, "mime:1:?", 0, 0, 1, 1759,
			"f:2:?", 0, 0, 3, 1266, "", 0, 0),
			new ActionSpec(117, 1037, 80, 4, "http_head", 1, 830, "t:1", 0, 1, 1, 1624, "t:2:?", 0, 0, 1, 2024, "t:3:?", 0, 0,
			1, 1811, "t:2:?", 0, 0, 1, 1372, "t:1:?", 0, 0, 0, 1502, "1:120:10", 0, 0, 3, 1266, "", 0, 0),
			new ActionSpec(116, 672, 80, 4, "http_post", 1, 830, "t:1", 0, 1, 1, 1624, "t:2:?", 0, 0, 1, 1269, "f:3:?", 0, 0, 1,
			1811, "t:1:?", 0, 0, 1, 1372, "t:1:?", 0, 0, 0, 1502, "1:120:10", 0, 0, 1, 412, "mime:1:?", 0, 0, 1, 1759,
			"f:2:?", 0, 0, 3, 1266, "", 0, 0), new ActionSpec(433, 1272, 80, 1, "mobile_data_direct", 3, 1053, "", 0, 1),
			new ActionSpec(450, R.string.an_mobile_data_status, 130, 0, "mobile_data_apn", 3, 1903,
			"", 0, 1, 3, 950, "", 0, 0, 3, 1852, "", 0, 0),
			new ActionSpec(735, 437, 80, 1, "mobile_network_mode", 0, 1784, "", 0, 1),
			new ActionSpec(114, 1003, 80, 1, "tether_usb", 3, 1053, "", 0, 1),
			new ActionSpec(341, 1834, 80, 4, "test_net", 0, 973, "", 0, 1, 1, 1614, "", 0, 1, 1, 66, "uvar:1", 0, 1),
			new ActionSpec(425, 1949, 80, 1, "wifi_status", 3, 1053, "", 0, 1),
			new ActionSpec(426, 1621, 80, 0, "wifi_control", 0, 1355, "", 0, 1, 3, 1979, "", 0, 0, 3, 605, "", 0, 0),
			new ActionSpec(427, 1604, 80, 2, "wifi_sleep_policy", 0, 86, "", 0, 1),
			new ActionSpec(113, 904, 80, 1, "tether_wifi", 3, 1053, "", 0, 1),
			new ActionSpec(439, 116, 80, 1, "wimax_status", 3, 1053, "", 0, 1),
			new ActionSpec(90, 1832, 90, 0, "make_phonecall", 1, 1863, "pv:1:?", 1, 1, 3, 1755, "", 0, 0),
			new ActionSpec(910, 874, 90, 0, "call_log", 0, 1355, "", 0, 1),
			new ActionSpec(95, 924, 90, 1, "block_phonecalls", 1, 970, "pv:2:?", 1, 1, 3, 1062, "", 0, 0),
			new ActionSpec(97, 249, 90, 1, "divert_phonecalls", 1, 190, "pv:2:?", 1, 1, 1, 1845, "pv:2", 1, 1, 3, 1062, "", 0,
			0), new ActionSpec(99, 777, 90, 0, "revert_phonecalls", 1, 1863, "pv:1:?", 1, 1, 3, 1062, "", 0, 0),
			new ActionSpec(111, 214, 90, 0, "mms_compose", 1, 826, "pv:1:?", 1, 1, 1, 839, "t:1:?", 0, 1, 1, 715, "s:5:?", 0, 0,
			1, 592, "f:2", 0, 0),
			new ActionSpec(250, 1971, 90, 0, "sms_compose", 1, 826, "pv:1:?", 1, 1, 1, 715, "s:5:?", 0, 0),
			new ActionSpec(909, 1313, 90, 0, "contacts", 0, 973, "", 0, 1), new ActionSpec(733, 394, 90, 0, null),
			new ActionSpec(732, 1201, 90, 1, "radio_status", 3, 1053, "", 0, 1),
			new ActionSpec(41, 986, 90, 4, "send_sms", 1, 1863, "pv:3", 1, 1, 1, 715, "s:5", 0, 0, 3, 723, "", 0, 0),
			new ActionSpec(42, 1988, 90, 4, "data_sms", 1, 1863, "pv:3", 1, 1, 0, 1411, "0:65535:60000", 0, 0, 1, 1614, "t:5",
			0, 0), new ActionSpec(734, 1963, 90, 0, "silence_ringer"), new ActionSpec(731, 609, 90, 0, "take_call"),
			new ActionSpec(46, 1706, 102, 4, "create_scene", 1, 1257, "sname:1", 0, 1),
			new ActionSpec(69, 574, 102, 4, "scene_element_create", 1, 1688, "sname:1", 0, 1, 0, 973, "", 0, 1, 3, 1419, "true",
			0, 0, 1, 1630, "t:20", 0, 0),
			new ActionSpec(73, 1934, 102, 4, "scene_element_destroy", 1, 1688, "sname:1", 0, 1, 1, 981, "sename:1", 0, 1),
			new ActionSpec(47, 1286, 102, 0, "show_scene", 1, 1257, "sname:1", 0, 1, 0, 271, "", 0, 1, 0, 307, "0:200:100", 0,
			0, 0, 87, "0:200:100", 0, 0, 0, 1628, "", 0, 0, 3, 1771, "true", 0, 0, 3, 417, "true", 0, 0),
			new ActionSpec(48, 310, 102, 4, "hide_scene", 1, 1257, "sname:1", 0, 1, 0, 1628, "", 0, 0),
			new ActionSpec(49, 1153, 102, 4, "destroy_scene", 1, 1257, "sname:1", 0, 1),
			new ActionSpec(194, 1306, 102, 4, "test_scene", 1, 1257, "sname:1", 0, 1, 0, 1302, "", 0, 0, 1, 66, "uvar:1", 0, 0),
			new ActionSpec(195, 989, 102, 4, "scene_element_test", 1, 1688, "sname:1", 0, 1, 1, 981, "sename:1", 0, 1, 0, 1302,
			"", 0, 0, 1, 66, "uvar:1", 0, 0),
			new ActionSpec(60, 410, 102, 4, "scene_element_add_geomarker", 1, 1688, "sname:1", 0, 1, 1, 981, "sename:1", 0, 1,
			1, 1704, "latlong:1", 0, 0, 1, 764, "t:1:?", 0, 0, 1, 817, "col:1:?", 0, 0, 0, 1695, "6:100:14", 0, 0, 0,
			1911, "", 0, 0, 1, 1719, "col:1:?", 0, 0, 4, 1159, "", 0, 0),
			new ActionSpec(63, 1474, 102, 4, "scene_element_delete_geomarker", 1, 1688, "sname:1", 0, 1, 1, 981, "sename:1", 0,
			1, 1, 1704, "latlong:1:?", 0, 0, 1, 764, "t:1:?", 0, 0),
			new ActionSpec(68, 1951, 102, 4, "scene_element_focus", 1, 1688, "sname:1", 0, 1, 1, 981, "sename:1", 0, 1, 3, 1053,
			"", 0, 1),
			new ActionSpec(57, 1789, 102, 0, "scene_element_position", 1, 1688, "sname:1", 0, 1, 1, 981, "sename:1", 0, 1, 0,
			1859, "", 0, 0, 0, 1800, "", 0, 1, 0, 599, "", 0, 1, 0, 1381, "0:5000:400", 0, 0),
			new ActionSpec(58, 192, 102, 0, "scene_element_size", 1, 1688, "sname:1", 0, 1, 1, 981, "sename:1", 0, 1, 0, 1859,
			"", 0, 0, 0, 447, "", 0, 1, 0, 224, "", 0, 1, 0, 1381, "0:4000:400", 0, 0),
			new ActionSpec(67, 1428, 102, 0, "scene_element_depth", 1, 1688, "sname:1", 0, 1, 1, 981, "sename:1", 0, 1, 0, 1678,
			"1:200:1", 0, 1),
			new ActionSpec(53, 1566, 102, 4, "scene_element_web_control", 1, 1688, "sname:1", 0, 1, 1, 981, "sename:1", 0, 1, 0,
			1784, "", 0, 1, 1, 1952, "", 0, 1),
			new ActionSpec(64, 1772, 102, 4, "scene_element_map_control", 1, 1688, "sname:1", 0, 1, 1, 981, "sename:1", 0, 1, 0,
			1784, "", 0, 1, 1, 1952, "latlong:1", 0, 0),
			new ActionSpec(66, 871, 102, 0, "scene_element_image", 1, 1688, "sname:1", 0, 1, 1, 981, "sename:1", 0, 1, 4, 20,
			"", 0, 1),
			new ActionSpec(54, 944, 102, 0, "scene_element_text_colour", 1, 1688, "sname:1", 0, 1, 1, 981, "sename:1", 0, 1, 1,
			1119, "col:1", 0, 1),
			new ActionSpec(71, 347, 102, 0, "scene_element_text_size", 1, 1688, "sname:1", 0, 1, 1, 981, "sename:1", 0, 1, 0,
			1695, "6:160:16", 0, 1),
			new ActionSpec(51, 2009, 102, 0, "scene_element_text", 1, 1688, "sname:1", 0, 1, 1, 981, "sename:1", 0, 1, 0, 501,
			"", 0, 1, 1, 1715, "t:3:?", 0, 1, 1, 361, "t:1:?", 0, 1),
			new ActionSpec(50, 1326, 102, 0, "scene_element_value", 1, 1688, "sname:1", 0, 1, 1, 981, "sename:1", 0, 1, 0, 1952,
			"", 0, 1),
			new ActionSpec(55, 1976, 102, 0, "scene_element_background_colour", 1, 1688, "sname:1", 0, 1, 1, 981, "sename:1", 0,
			1, 1, 1119, "col:1", 0, 1, 1, 671, "col:1", 0, 1),
			new ActionSpec(56, 731, 102, 0, "scene_element_border", 1, 1688, "sname:1", 0, 1, 1, 981, "sename:1", 0, 1, 0, 447,
			"0:100:1", 0, 1, 1, 1119, "col:1", 0, 1),
			new ActionSpec(65, 1535, 102, 0, "scene_element_visibility", 1, 1688, "sname:1", 0, 1, 1, 79, "sename:1", 0, 1, 3,
			1053, "", 0, 1, 0, 1381, "0:5000:400", 0, 0), new ActionSpec(300, 1052, 105, 8, "anchor"),
			new ActionSpec(544, 528, 110, 0, "timer_widget_control", 1, 1257, "at:1", 0, 1, 0, 973, "", 0, 1),
			new ActionSpec(153, 1506, 110, 4, "import_data", 0, 973, "", 0, 1, 0, 869, "", 0, 1, 1, 248, "uvar:1", 0, 1),
			new ActionSpec(546, 1058, 110, 0, "timer_widget_set", 1, 1257, "at:1", 0, 1, 0, 1593, "0:59", 0, 1, 0, 1923, "0:59",
			0, 1, 0, 653, "0:23", 0, 1, 0, 1341, "0:60", 0, 1),
			new ActionSpec(347, 1233, 110, 0, "test_tasker", 0, 973, "", 0, 1, 1, 1614, "", 0, 1, 1, 66, "uvar:1", 0, 1),
			new ActionSpec(140, 430, 110, 0, "change_icon_set", 1, 421, "i:1:?", 0, 1, 1, 1858, "i:1", 0, 1),
			new ActionSpec(135, 1503, 105, 0, "goto", 0, 973, "", 0, 1, 0, 1863, "1:60", 0, 1, 1, 764, "w:1", 0, 1),
			new ActionSpec(37, 1012, 105, 0, "if"), new ActionSpec(43, 459, 105, 0, "else"), new ActionSpec(38, 1020, 105, 8, "if"),
			new ActionSpec(39, 295, 105, 0, "for", 1, 248, "uvar:1", 0, 1, 1, 913, "t:1", 0, 1),
			new ActionSpec(40, 1210, 105, 8, "for"),
			new ActionSpec(126, 589, 105, 0, "return", 1, 1952, "t:1", 0, 1, 3, 139, "true", 0, 1),
			new ActionSpec(131, 735, 35, 0, "javascript", 1, 1624, "f:1", 0, 1, 1, 407, "jsl:3:?", 0, 0, 3, 905, "true", 0, 0,
			0, 1187, "1:50:45", 0, 0),
			new ActionSpec(129, 1383, 35, 0, "javascriptlet", 1, 835, "js:999", 0, 1, 1, 407, "jsl:3:?", 0, 0, 3, 905, "true",
			0, 0, 0, 1187, "1:50:45", 0, 0),
			new ActionSpec(130, 1749, 105, 0, "run_task", 1, 1257, "m:1", 0, 1, 0, 1608, "0:50", 0, 0, 1, 1870, "t:1:?", 0, 1,
			1, 1720, "t:1:?", 0, 1, 1, 980, "uvar:1:?", 0, 0, 3, 139, "", 0, 0),
			new ActionSpec(159, 9, 110, 0, "toggle_profile", 1, 1257, "prof:1", 0, 1, 0, 1053, "", 0, 1),
			new ActionSpec(134, 1553, 110, 4, "run_action", 1, 1355, "act:2:?", 0, 1),
			new ActionSpec(152, 1244, 110, 0, "change_widget_icon", 1, 1257, "a:1", 0, 1, 4, 1159, "", 0, 0),
			new ActionSpec(155, 251, 110, 0, "change_widget_text", 1, 1257, "a:1", 0, 1, 1, 764, "t:1:?", 0, 1),
			new ActionSpec(139, 749, 110, 0, "disable_tasker"), new ActionSpec(138, 1611, 110, 0, "set_tasker_icon", 4, 1159, "", 0, 0),
			new ActionSpec(133, 1898, 110, 4, "set_tasker_pref", 0, 1053, "", 0, 1, 0, 1952, "", 0, 1, 3, 1952, "", 0, 1),
			new ActionSpec(137, 982, 105, 0, "stop", 3, 1639, "", 0, 0, 1, 1701, "m:1:?", 0, 1),
			new ActionSpec(30, 864, 105, 0, "wait", 0, 94, "0:999", 0, 1, 0, 1593, "0:59", 0, 1, 0, 1923, "0:59", 0, 1, 0, 653,
			"0:23", 0, 1, 0, 1341, "0:60", 0, 1),
			new ActionSpec(35, 1686, 105, 0, "wait_until", 0, 94, "0:999", 0, 1, 0, 1593, "0:59", 0, 1, 0, 1923, "0:59", 0, 1,
			0, 653, "0:23", 0, 1, 0, 1341, "0:60", 0, 1),
			new ActionSpec(345, 803, 120, 4, "test_variable", 0, 973, "", 0, 1, 1, 1614, "", 0, 1, 1, 66, "uvar:1", 0, 1),
			new ActionSpec(355, 587, 120, 0, "array_push", 1, 1257, "uvar:1", 0, 1, 0, 501, "1:999999", 0, 1, 1, 1952, "t:1", 0,
			1, 3, 363, "", 0, 0),
			new ActionSpec(356, 1136, 120, 0, "array_pop", 1, 248, "uvar:1", 0, 1, 0, 501, "1:999999", 0, 1, 1, 1634, "t:1:?",
			0, 1), new ActionSpec(369, 1185, 120, 0, "array_process", 1, 248, "uvar:1", 0, 1, 0, 973, "", 0, 1),
			new ActionSpec(357, 356, 120, 0, "array_clear", 1, 1257, "uvar:1", 0, 1),
			new ActionSpec(549, 54, 120, 0, "clear_variable", 1, 1257, "uvar:1:?", 0, 1, 3, 716, "", 0, 0),
			new ActionSpec(596, 1213, 120, 0, "convert_variable", 1, 1257, "uvar:1", 0, 1, 0, 1254, "", 0, 1, 1, 66, "uvar:1:?",
			0, 0),
			new ActionSpec(890, 38, 120, 0, "dec_variable", 1, 1257, "uvar:1", 0, 1, 0, 1952, "1:60", 0, 1, 0, 1211, "", 0, 0),
			new ActionSpec(888, 534, 120, 0, "inc_variable", 1, 1257, "uvar:1", 0, 1, 0, 1952, "1:60", 0, 1, 0, 1211, "", 0, 0),
			new ActionSpec(592, 1098, 120, 0, "join_variable", 1, 1257, "uvar:1", 0, 1, 1, 1884, "t:1", 0, 1, 3, 1340, "", 0, 0),
			new ActionSpec(597, 1120, 120, 0, "section_variable", 1, 1257, "uvar:1", 0, 1, 0, 156, "1:100:1", 0, 1, 0, 815,
			"1:100:1", 0, 1, 3, 780, "", 0, 0, 1, 66, "uvar:1:?", 0, 0),
			new ActionSpec(595, 1045, 120, 0, "query_variable", 1, 1869, "t:3:?", 0, 0, 1, 248, "uvar:1", 0, 1, 0, 890, "", 0,
			0, 1, 1807, "t:1:?", 0, 0, 1, 1179, "b:2:?", 0, 0, 1, 1121, "sname", 0, 0, 0, 1187, "1:600:40", 0, 0, 3,
			1711, "true", 0, 0),
			new ActionSpec(598, 359, 120, 0, "search_replace_variable", 1, 248, "uvar:1", 0, 1, 1, 1839, "t:1", 0, 1, 3, 241,
			"", 0, 0, 3, 1792, "", 0, 0, 3, 1231, "", 0, 0, 1, 925, "uvar:1:?", 0, 0, 3, 1867, "", 0, 0, 1, 1840,
			"t:1:?", 0, 1),
			new ActionSpec(547, 294, 120, 0, "set_variable", 1, 1257, "uvar:1", 0, 1, 1, 187, "t:3", 0, 1, 3, 328, "", 0, 0, 3,
			1338, "", 0, 0),
			new ActionSpec(590, 1445, 120, 0, "split_variable", 1, 1257, "uvar:1", 0, 1, 1, 11, "t:1:?", 0, 1, 3, 199, "", 0, 0),
			new ActionSpec(545, 584, 120, 0, "set_variable_random", 1, 1257, "uvar:1", 0, 1, 0, 485, "", 0, 1, 0, 76, "", 0, 1),
			new ActionSpec(558, R.string.an_android_notifier, 130, 0, "android_notifier", 1, 1869,
			"t:1", 0, 1, 1, 715, "t:4", 0, 0),
			new ActionSpec(371, R.string.an_astrid, 130, 0, "astrid", 0, 808, "", 0, 1),
			new ActionSpec(555, R.string.an_beyondpod, 130, 0, "beyondpod", 0, 808, "", 0, 1),
			new ActionSpec(568, R.string.an_dailyroads, 130, 0, "dailyroads", 0, 808, "", 0, 1),
			new ActionSpec(599, R.string.an_duetoday, 130, 0, "duetoday", 0, 808, "", 0, 1),
			new ActionSpec(911, R.string.an_gentlealarm, 130, 0, "gentlealarm", 1, 1257, "w:1:?",
			0, 1, 3, 1053, "", 0, 1),
			new ActionSpec(456, R.string.an_jd_data, 130, 0, "jd_data", 0, 1053, "", 0, 1),
			new ActionSpec(395, R.string.an_jd_status, 130, 0, "jd_status", 3, 1053, "", 0, 1),
			new ActionSpec(556, R.string.an_newsrob, 130, 0, "newsrob", 0, 808, "", 0, 1),
			new ActionSpec(643, R.string.an_officetalk, 130, 0, null, 0, 808, "", 0, 1, 0, 785, "",
			0, 1),
			new ActionSpec(442, R.string.an_sleepbot, 130, 0, "sleepbot", 0, 1512, "", 0, 1, 1,
			926, "t:4:?", 0, 0), new ActionSpec(553, R.string.an_smsbackup, 130, 0, "smsbackup"),
			new ActionSpec(444, R.string.an_teslaled, 130, 0, "teslaled", 0, 1053, "", 0, 1, 0,
			1544, "0:100:0", 0, 0),
			new ActionSpec(458, R.string.an_widgetlocker, 130, 0, "widgetlocker", 0, 808, "", 0, 1),
			new ActionSpec(794, 1842, 125, 0, "zoom_element_position", 1, 981, "zelem:1", 0, 1, 0, 1859, "", 0, 0, 0, 1800, "",
			0, 1, 0, 599, "", 0, 1),
			new ActionSpec(795, 838, 125, 0, "zoom_element_size", 1, 981, "zelem:1", 0, 1, 0, 1859, "", 0, 0, 0, 447, "", 0, 1,
			0, 224, "", 0, 1),
			new ActionSpec(793, 333, 125, 0, "zoom_element_state", 1, 981, "zelem:1", 0, 1, 0, 1438, "1:20", 0, 1),
			new ActionSpec(761, 912, 125, 0, "zoom_element_image", 1, 981, "zelem:1", 0, 1, 1, 1866, "iuri:3:?", 0, 1),
			new ActionSpec(760, 1025, 125, 0, "zoom_element_alpha", 1, 981, "zelem:1", 0, 1, 0, 1053, "0:255:255", 0, 1),
			new ActionSpec(740, 626, 125, 0, "zoom_element_text", 1, 981, "zelem:1", 0, 1, 1, 1715, "w:3", 0, 1),
			new ActionSpec(741, 219, 125, 0, "zoom_element_text_size", 1, 981, "zelem:1", 0, 1, 0, 1695, "6:160:20", 0, 1),
			new ActionSpec(742, 743, 125, 0, "zoom_element_text_colour", 1, 981, "zelem:1", 0, 1, 1, 1119, "col:1", 0, 1),
			new ActionSpec(762, 1683, 125, 0, "zoom_element_colour", 1, 981, "zelem:1", 0, 1, 1, 1119, "col:1", 0, 1, 1, 671,
			"col:1", 0, 1),
			new ActionSpec(721, 736, 125, 0, "zoom_element_visibility", 1, 981, "zelem:1", 0, 1, 3, 1053, "", 0, 1)};

	// group code -> label resource id
	public static final Map labelResIds = new HashMap<>();
	// group code -> icon attribute id
	private static final Map iconAttrIds;
	// action code -> android setting key
	private static final Map settingKeys;
	// action code -> settings intent action or component
	private static final Map settingIntentActions;
	// action code -> audio stream
	private static final Map streamTypes;

	/**
	 * Built-in codes in table order; writeSpecXml and writeAvailableXml walk it, and
	 * loadActionSpecs leaves its order alone.
	 */
	private static List actionCodeList;
	/**
	 * Group codes taken from the key set of a HashMap, so their order is unspecified until
	 * loadActionSpecs sorts the list; getCodeAt, getActionCodeAt, getGroupSize and
	 * indexOfCodeInList all index into it.
	 */
	private static List groupCodeList;
	/**
	 * Action code to position in actionSpecs and actionNames; indexOfCode turns an absent code
	 * into -1.
	 */
	private static Map codeIndexMap;
	/**
	 * Group code to the action codes in that group, in table order until loadActionSpecs sorts
	 * each list in place.
	 */
	private static Map codesByGroup;
	/**
	 * Per-group codes whose spec reports isSetting(); each code lands in exactly one of this map
	 * and the next.
	 */
	private static Map codesByGroupWithOptions;
	/**
	 * Per-group codes whose spec does not report isSetting().
	 */
	private static Map codesByGroupNoOptions;

	/**
	 * Display names parallel to actionSpecs; null until loadActionNames runs, and the methods that
	 * read it do no null check.
	 */
	private static String[] actionNames;

	/**
	 * Three encoder ids, matching audioCodecNames and audioFormatCodes by position.
	 */
	public static final int[] audioEncoderIds;
	/**
	 * Returned unchanged as the choices for action 455, option 3, so the array itself, not a copy,
	 * reaches the caller.
	 */
	private static final String[] audioCodecNames;
	public static final String[] audioFormatCodes;
	/**
	 * Five entries, matching audioFormatNames and mediaFileExtensions by position.
	 */
	public static final int[] audioFormatIds;
	/**
	 * Returned unchanged as the choices for action 455, option 4.
	 */
	public static final String[] audioFormatNames;
	/**
	 * Four entries, one fewer than the five-entry format arrays beside it, so its positions don't
	 * line up with theirs past index 3.
	 */
	public static final String[] mediaFormatCodes;
	public static final String[] mediaFileExtensions;
	public static final String[] callTypeNames;

	/**
	 * Index 0 is null, so getCategory(0) returns null; indexOfCategory searches the array with
	 * StringUtils.indexOf.
	 */
	private static String[] categoryNames;

	/**
	 * Each of these three flags makes checkAvailability run its slow probe once per process: after
	 * the first probe, later calls for the same code skip it whether the probe passed or failed,
	 * and a forced initUnavailable does not reset them.
	 */
	private static boolean gpsTested;
	private static boolean cameraTested;
	private static boolean torchTested;

	static {
		// The keys put here define the set of groups: the static block creates one list per key,
		// and group 140 is the one isRemoved and getSortedActionNames treat as removed.
		labelResIds.put(10, 1799);
		labelResIds.put(35, 835);
		labelResIds.put(15, 2015);
		labelResIds.put(20, 212);
		labelResIds.put(30, 1625);
		labelResIds.put(40, 583);
		labelResIds.put(45, 416);
		labelResIds.put(50, 930);
		labelResIds.put(52, 331);
		labelResIds.put(55, 1043);
		labelResIds.put(60, 1212);
		labelResIds.put(65, 81);
		labelResIds.put(80, 1824);
		labelResIds.put(90, 952);
		labelResIds.put(100, 1276);
		labelResIds.put(102, 1485);
		labelResIds.put(104, 335);
		labelResIds.put(105, 917);
		labelResIds.put(110, 1912);
		labelResIds.put(120, 1797);
		labelResIds.put(125, 1583);
		labelResIds.put(130, 321);
		labelResIds.put(140, R.string.blank);

		// Holds the same 23 group keys as labelResIds; getGroupIcon returns -1 for any code
		// outside them.
		iconAttrIds = new HashMap<>();
		iconAttrIds.put(10, R.attr.iconAlert);
		iconAttrIds.put(15, R.attr.iconContextApp);
		iconAttrIds.put(20, R.attr.iconAudio);
		iconAttrIds.put(30, R.attr.iconProperties);
		iconAttrIds.put(40, R.attr.iconDisplay);
		iconAttrIds.put(45, R.attr.iconLocked);
		iconAttrIds.put(50, R.attr.iconDir);
		iconAttrIds.put(52, R.attr.iconCrop);
		iconAttrIds.put(55, R.attr.iconMouse);
		iconAttrIds.put(60, R.attr.iconContextLoc);
		iconAttrIds.put(65, R.attr.iconCamera);
		iconAttrIds.put(80, R.attr.iconNetwork);
		iconAttrIds.put(90, R.attr.iconPhone);
		iconAttrIds.put(100, R.attr.iconPlugin);
		iconAttrIds.put(102, R.attr.iconPicture);
		iconAttrIds.put(35, R.attr.iconScript);
		iconAttrIds.put(104, R.attr.iconAndroid);
		iconAttrIds.put(105, R.attr.iconTask);
		iconAttrIds.put(110, R.attr.iconAction);
		iconAttrIds.put(120, R.attr.iconVariable);
		iconAttrIds.put(125, R.attr.iconAppZoom);
		iconAttrIds.put(130, R.attr.iconThirdParty);
		iconAttrIds.put(140, R.attr.iconRemove);

		// Ten keys. The static block compares this size with the number of setting specs that are
		// not auto-prompt and only logs a warning on a mismatch, so an action without a key
		// surfaces later as null from getSettingKey rather than failing at load.
		settingKeys = new HashMap<>();
		settingKeys.put(808, "screen_brightness_mode");
		settingKeys.put(810, "screen_brightness");
		settingKeys.put(333, "airplane_mode_on");
		settingKeys.put(822, "accelerometer_rotation");
		settingKeys.put(136, "sound_effects_enabled");
		settingKeys.put(177, "haptic_feedback_enabled");
		settingKeys.put(812, "screen_off_timeout");
		settingKeys.put(820, "stay_on_while_plugged_in");
		settingKeys.put(427, "wifi_sleep_policy");
		settingKeys.put(259, "notification_light_pulse");

		// Values are intent action strings except for codes 251 and 257, whose values are class
		// names inside the settings package; initUnavailable opens those two through
		// settingsIntent instead of as actions, and marks unavailable any code whose target
		// resolves to no activity. getSettingIntents hands this same map to callers.
		settingIntentActions = new HashMap<>();
		settingIntentActions.put(200, "android.settings.SETTINGS");
		settingIntentActions.put(236, "android.settings.ACCESSIBILITY_SETTINGS");
		settingIntentActions.put(199, "android.settings.ADD_ACCOUNT_SETTINGS");
		settingIntentActions.put(201, "android.settings.AIRPLANE_MODE_SETTINGS");
		settingIntentActions.put(202, "android.settings.APN_SETTINGS");
		settingIntentActions.put(216, "android.settings.APPLICATION_SETTINGS");
		settingIntentActions.put(251, "com.android.settings.BatteryInfo");
		settingIntentActions.put(205, "android.settings.APPLICATION_DEVELOPMENT_SETTINGS");
		settingIntentActions.put(198, "android.settings.DEVICE_INFO_SETTINGS");
		settingIntentActions.put(959, "android.settings.DREAM_SETTINGS");
		settingIntentActions.put(218, "android.settings.BLUETOOTH_SETTINGS");
		settingIntentActions.put(220, "android.settings.DATA_ROAMING_SETTINGS");
		settingIntentActions.put(203, "android.settings.DATE_SETTINGS");
		settingIntentActions.put(222, "android.settings.DISPLAY_SETTINGS");
		settingIntentActions.put(210, "android.settings.INPUT_METHOD_SETTINGS");
		settingIntentActions.put(204, "android.settings.INTERNAL_STORAGE_SETTINGS");
		settingIntentActions.put(224, "android.settings.LOCALE_SETTINGS");
		settingIntentActions.put(208, "android.settings.LOCATION_SOURCE_SETTINGS");
		settingIntentActions.put(226, "android.settings.MANAGE_APPLICATIONS_SETTINGS");
		settingIntentActions.put(227, "android.settings.MEMORY_CARD_SETTINGS");
		settingIntentActions.put(228, "android.settings.NETWORK_OPERATOR_SETTINGS");
		settingIntentActions.put(956, "android.settings.NFC_SETTINGS");
		settingIntentActions.put(958, "android.settings.NFC_PAYMENT_SETTINGS");
		settingIntentActions.put(957, "android.settings.NFCSHARING_SETTINGS");
		settingIntentActions.put(257, "com.android.settings.fuelgauge.PowerUsageSummary");
		settingIntentActions.put(238, "android.settings.PRIVACY_SETTINGS");
		settingIntentActions.put(229, "android.settings.QUICK_LAUNCH_SETTINGS");
		settingIntentActions.put(231, "android.search.action.SEARCH_SETTINGS");
		settingIntentActions.put(230, "android.settings.SECURITY_SETTINGS");
		settingIntentActions.put(232, "android.settings.SOUND_SETTINGS");
		settingIntentActions.put(211, "android.settings.SYNC_SETTINGS");
		settingIntentActions.put(234, "android.settings.USER_DICTIONARY_SETTINGS");
		settingIntentActions.put(212, "android.settings.WIFI_IP_SETTINGS");
		settingIntentActions.put(206, "android.settings.WIFI_SETTINGS");
		settingIntentActions.put(214, "android.settings.WIRELESS_SETTINGS");

		// Volume action codes mapped to the AudioManager stream number that initUnavailable passes
		// to getStreamVolume and getStreamType returns.
		streamTypes = new HashMap<>();
		streamTypes.put(307, 3);
		streamTypes.put(304, 2);
		streamTypes.put(308, 1);
		streamTypes.put(306, 0);
		streamTypes.put(309, 8);
		streamTypes.put(305, 5);
		streamTypes.put(303, 4);
		streamTypes.put(311, 6);

		// The derived collections are created empty here and filled below; actionNames stays null
		// until loadActionNames has a Context to read string resources from.
		actionCodeList = new ArrayList<>();
		groupCodeList = new ArrayList<>();
		codeIndexMap = new HashMap<>();
		codesByGroup = new HashMap<>();
		codesByGroupWithOptions = new HashMap<>();
		codesByGroupNoOptions = new HashMap<>();
		actionNames = null;

		// One empty list per group is made before the table is walked, so the loop below can add
		// any spec to its group's lists without a null check.
		for (Integer code : (Set<Integer>) labelResIds.keySet())
		{
			groupCodeList.add(code);
			codesByGroup.put(code, new ArrayList<>());
			codesByGroupWithOptions.put(code, new ArrayList<>());
			codesByGroupNoOptions.put(code, new ArrayList<>());
		}

		// Counts specs that are settings but not auto-prompt, to cross-check against the number of
		// keys in settingKeys.
		int settingCount = 0;
		for (int i = 0; i < actionSpecs.length; i++)
		{
			ActionSpec spec = actionSpecs[i];

			// Records index i so getActionSpec and getActionName can go from a code straight to
			// its spec and its name.
			codeIndexMap.put(spec.code, i);
			actionCodeList.add(spec.code);

			((List) codesByGroup.get(spec.groupCode)).add(spec.code);

			// Each code goes into codesByGroup and into exactly one of the two option-split maps,
			// chosen by isSetting().
			if (spec.isSetting())
			{
				if (!spec.isAutoPrompt())
					settingCount++;
				((List) codesByGroupWithOptions.get(spec.groupCode)).add(spec.code);
			}
			else
				((List) codesByGroupNoOptions.get(spec.groupCode)).add(spec.code);
		}
		// A mismatch is only logged as a warning; class loading carries on and the setting lookups
		// stay as they are.
		if (settingCount != settingKeys.size())
			Logger.warn("ActionSpecs", "fewer android setting strings defined than settings action codes");

		audioEncoderIds = new int[] { 1, 2, 3 };
		audioCodecNames = new String[] { "AMR Narrowband", "AMR Wideband", "AAC" };
		audioFormatCodes = new String[] { "amrn", "amrw", "aac" };
		audioFormatIds = new int[] { 2, 1, 3, 4, 3 };
		audioFormatNames = new String[] { "MP4", "3GPP", "AMR Narrowband", "AMR Wideband", "AMR Narrowband" };
		mediaFormatCodes = new String[] { "mp4", "3gpp", "amrn", "amrw" };
		mediaFileExtensions = new String[] { "mp4", "3gp", "amr", "awb", "amr" };
		callTypeNames = new String[] { "def", "mic", "callout", "callin", "call" };

		// Intent category names looked up by position; the leading null means index 0 stands for
		// no category.
		categoryNames = new String[] {
			null,
			"android.intent.category.DEFAULT",
			"android.intent.category.ALTERNATIVE",
			"android.intent.category.BROWSABLE",
			"android.intent.category.CAR_DOCK",
			"android.intent.category.DESK_DOCK",
			"android.intent.category.HOME", 	
			"android.intent.category.INFO", 	
			"android.intent.category.LAUNCHER", 
			"android.intent.category.PREFERENCE", 
			"android.intent.category.SELECTED_ALTERNATIVE", 
			"android.intent.category.TAB", 
			"android.intent.category.TEST", 
			"com.google.intent.category.CARDBOARD"
		};

		// All three one-time probe flags start false, so the first checkAvailability call for
		// torch, GPS or camera runs its probe.
		gpsTested = false;
		cameraTested = false;
		torchTested = false;
	}

	/**
	 * Direct array lookup with no bounds check: 0 gives 1, 1 gives 2, 2 gives 0 and 3 gives 8.
	 */
	public static final int getSortOrder(int which)
	{
		return sortOrders[which];
	}

	/**
	 * Returns false only for the codes listed below and true for every other value, including
	 * unknown codes and plugin codes of 1000 or more.
	 */
	public static boolean isPluginExempt(int code) 
	{ 
		boolean result;

		switch (code)
		{
		case 15:
		case 16:
		case 18:
		case 41:
		case 42:
		case 53:
		case 59:
		case 90:
		case 95:
		case 97:
		case 112:
		case 116:
		case 118:
		case 123:
		case 124:
		case 129:
		case 131:
		case 150:
		case 151:
		case 153:
		case 333:
		case 400:
		case 404:
		case 405:
		case 406:
		case 408:
		case 409:
		case 410:
		case 417:
		case 544:
		case 546:
		case 664:
		case 665:
		case 701:
		case 702:
		case 703:
		case 731:
		case 732:
		case 733:
		case 734:
		case 775:
		case 776:
		case 877:
		case 915:
		case 941:
			result = false;
			break;
		default:
			result = true;
			break;
		}

		return result;
	}

	// for or if
	public static boolean isBlockStart(int code)
	{
		// Only the opening codes count; codes 38 and 40, which carry the same "if" and "for"
		// strings in the table, return false.
		return code == 39 || code == 37;
	}

	public static boolean hasTemplateScene(int code)
	{
		// True for exactly the codes getSceneArgIndex gives an index for: 15, 436, 550, 551, 552,
		// 595 and 941.
		return getSceneArgIndex(code) != -1;
	}

	public static boolean isSceneDeleteAction(int code)
	{
		// Five fixed codes, 46 to 49 and 194; isLegacyFlow uses this set to carve them out of
		// group 102.
		return(code == 48 || code == 47 || code == 49 || code == 46 || code == 194);
	}

	public static boolean isLegacyFlow(int code)
	{
		// Calls getGroupCode first, so an unknown code below 1000 makes getActionSpec return null
		// and this throws NullPointerException.
		return(getGroupCode(code) == 102 && !isSceneDeleteAction(code));
	}

	// index of the argument holding the scene used as a template, or -1
	public static int getSceneArgIndex(int code)
	{
		// Starts at 6 so that codes 15 and 552, which break without assigning, return 6; every
		// unlisted code ends on -1. The code and index pairs here must match getGroupName,
		// createTemplateScene and getTemplatePreview, which each hard-code the same seven pairs.
		int index = 6;
		switch (code)
		{
		case 15:
		case 552:
			break;
		case 436:
			index = 4;
			break;
		case 550:
			index = 3;
			break;
		case 551:
			index = 2;
			break;
		case 595:
			index = 5;
			break;
		case 941:
			index = 1;
			break;
		default:
			index = -1;
			break;
		}
		return index;
	}

	public static boolean isArrayAction(int code)
	{
		// A plain code comparison that true only for 355, 356 and 357, with no table lookup.
		return(code == 355 || code == 356 || code == 357);
	}

	public static boolean isNotificationAction(int code)
	{
		// The four codes here share the same first four argument specs in the table, which callers
		// can rely on when treating them alike.
		boolean result;
		switch (code)
		{
		case 523:
		case 525:
		case 536:
		case 538:
			result = true;
			break;
		default:
			result = false;
			break;
		}
		return result;
	}

	public static boolean isLoopAction(int code)
	{
		// True only for 11, 12 and 13 inclusive.
		return(code >= 11 && code <= 13);
	}

	private static int indexOfCode(int code)
	{
		// Guards against a null map as well as an absent code, giving -1 in either case;
		// getActionSpec logs and returns null on -1, while getActionName turns it into
		// "[UNKNOWN]".
		return (codeIndexMap != null && codeIndexMap.containsKey(code)) ? (Integer) codeIndexMap.get(code) : -1;	
	}

	public static int mapSoundMode(int index)
	{
		// Index 0 maps to 3, 1 to 2 and 3 to 4; any other index, including 2, keeps the starting
		// value 1.
		int mode = 1;

		switch (index)
		{
		case 0: mode = 3; break;
		case 1: mode = 2; break;
		case 3: mode = 4; break;
		}
		return mode;
	}

	public static int getOptionDefault(int code, int optionNum)
	{
		// Delegates to the spec; plugin codes read pluginSpec's default, and an unknown code below
		// 1000 makes getActionSpec return null so this throws NullPointerException.
		return getActionSpec(code).getArgDefault(optionNum);
	}

	public static int getActionCodeAt(int groupIndex, int index, int unused)
	{
		// groupIndex is a position in groupCodeList, so the result depends on the order
		// loadActionSpecs left it in. Group 100 holds no table entries: its codes come from the
		// plugin registry by position instead, and index is then a plugin position rather than a
		// list position.
		int groupCode = (Integer) groupCodeList.get(groupIndex);
		return groupCode == 100 ? PluginRegistry.getCodeAt(PluginType.Action, index)
				: (Integer) ((List) codesByGroup.get(groupCode)).get(index);
	}

	public static int getInputTypeFlags(InputKind kind)
	{
		// Kinds without a case keep this starting value; each listed kind replaces it with a fixed
		// flag value, and the CapWords case ORs 0x2000 into whatever flags holds when control
		// reaches it.
		int flags = 524289;
		switch (kind)
		{
		case PassCode:
			flags = 2;
		case CapWords:
			flags |= 0x2000;
			break;
		case CapLetters:
			flags = 528385;
			break;
		case NumericDecimal:
			flags = 12290;
			break;
		case NumericInteger:
			flags = 4098;
			break;
		case Password:
			flags = 524417;
			break;
		case PhoneNumber:
			flags = 3;
			break;
		default:
			break;
		}
		return flags;
	}

	public static Intent buildAlarmIntent(int hour, int min, String label, boolean dontSkipUi)
	{
		// Fills only the hour, minutes, optional message and skip-UI extras of the standard
		// set-alarm intent; initUnavailable also builds one with zeros purely to ask whether any
		// activity can handle it.
		Intent intent = new Intent("android.intent.action.SET_ALARM");

		intent.putExtra("android.intent.extra.alarm.HOUR", hour);
		intent.putExtra("android.intent.extra.alarm.MINUTES", min);

		// TextUtils.isEmpty is true for both null and "", so either leaves the message extra out
		// entirely.
		if (!TextUtils.isEmpty(label))
			intent.putExtra("android.intent.extra.alarm.MESSAGE", label);

		// SKIP_UI is the inverse of the flag, so passing dontSkipUi as false asks the alarm
		// activity to skip its UI.
		intent.putExtra("android.intent.extra.alarm.SKIP_UI", !dontSkipUi);

		return intent;
	}

	// unique name, used e.g. for grouping and cleaning up
	public static String pluginName(long id) { return("Plugin" + id); }

	public static String getActionLabel(Context context, Action action, Bundle vars, int id)
	{
		// Maps the action's code to a label string, or null when the code has none. Plugin actions
		// get a per-id name from pluginName, shell actions and scripts without dialogs get per-id
		// names, and the other listed codes get fixed strings shared by every action with that
		// code.
		int command = action.getCode();
		String result;
		if (isPluginCode(command))
			result = pluginName((long) id);
		else switch (command)
		{
		case 15:
			result = getLockSceneGroup();
			break;
		case 47:
			// The scene name in string argument 0 has its variables resolved first; when bool
			// argument 6 is true sceneGroupName returns null, so such an action gets no label.
			result = sceneGroupName(VariableResolver.resolve(context, action.getStringArg(0).getValue(), vars), action.getBoolArg(6).getValue());
			break;
		case 101:
		case 134:
		case 810:
			result = "Proxy Group";
			break;
		case 123:
			result = getShellName(id);
			break;
		case 129:
		case 131:
			// Scripts that show dialogs share the fixed "Proxy Group" label; others get a name
			// built from the id by getJsiName, after a log line is written.
			if (ScriptInterface.scriptHasDialogs(ScriptInterface.getScriptFromAction(context, action, vars)))
			{
				result = "Proxy Group";
				break;
			}
			Logger.log("ActionSpecs", "non-proxy");
			result = getJsiName(id);
			break;
		case 436:
			result = getEnterKeySceneGroup();
			break;
		case 550:
			result = getPopupSceneGroup();
			break;
		case 551:
			result = getSceneMenuGroup();
			break;
		case 552:
			result = getPopupTaskButtonsSceneGroup();
			break;
		case 559:
		case 699:
			result = "Speech Group";
			break;
		case 595:
			result = getVariableQuerySceneGroup();
			break;
		case 902:
			result = "Fix Group";
			break;
		case 903:
			result = "Voice Group";
			break;
		case 941:
			result = getHtmlPopupSceneGroup();
			break;
		default:
			result = null;
			break;
		}
		return result;
	}

	public static String getLabel(Resources resources, int groupCode) 
	{ 
		// Looks up the group's label resource id in labelResIds and resolves it to text through
		// ResourceArrays.
		return ResourceArrays.getString(resources, (Integer) labelResIds.get(groupCode)); 
	}

	public static String getOptionLabel(Resources resources, int actionCode, int optionNum) 
	{ 
		// Reads the argument's label resource id from the spec and resolves it through
		// ResourceArrays; for plugin codes this is pluginSpec's label.
		return ResourceArrays.getString(resources, getActionSpec(actionCode).getArgLabelResId(optionNum));
	}

	public static String sceneGroupName(String name, boolean full) 
	{ 
		// Returns null when full is true; otherwise prefixes the name, so "Main" becomes "Scene
		// Group Main".
		return !full ? "Scene Group " + name : null; 
	}

	public static final Map getSettingIntents()
	{
		// Hands out the internal map itself, so a caller that modifies it also changes what
		// initUnavailable probes next time.
		return settingIntentActions;
	}

	/**
	 * Returns a preview only when argIndex is the template argument for the code, the same pairs
	 * getSceneArgIndex encodes, and null for any other code or argument. Action 436 reuses the
	 * query preview that 595 also uses.
	 */
	public static ScenePreview getTemplatePreview(Resources resources, int code, int argIndex, Scene scene)
	{
		ScenePreview result = null;
		ScenePreview preview;
		switch (code)
		{
		case 15:
			if (argIndex == 6)
			{
				preview = SceneTemplates.lockPreview(resources, scene);
				break;
			}
			preview = null;
			break;
		case 436:
			if (argIndex == 4)
			{
				preview = SceneTemplates.queryPreview(resources, scene);
				break;
			}
			preview = null;
			break;
		case 550:
			if (argIndex == 3)
			{
				preview = SceneTemplates.popupPreview(resources, scene);
				break;
			}
			preview = null;
			break;
		case 551:
			if (argIndex == 2)
			{
				preview = SceneTemplates.menuPreview(resources, scene);
				break;
			}
			preview = null;
			break;
		case 552:
			if (argIndex == 6)
			{
				preview = SceneTemplates.taskButtonsPreview(resources, scene);
				break;
			}
			preview = null;
			break;
		case 595:
			if (argIndex == 5)
			{
				preview = SceneTemplates.queryPreview(resources, scene);
				break;
			}
			preview = null;
			break;
		case 941:
			if (argIndex == 1)
			{
				preview = SceneTemplates.htmlPopupPreview(resources, scene);
				break;
			}
			preview = null;
			break;
		default:
			preview = null;
			break;
		}
		if (preview != null)
		{
			// getActionName reads actionNames, so loadActionNames must have run before a preview
			// is asked for.
			preview.caption = StringUtils.joinTitle(getActionName(code), preview.caption);
			result = preview;
		}
		return result;
	}

	/**
	 * Builds a fresh default scene for the code's template argument, or null for any other code or
	 * argument. Action 551 always gets the standard menu layout here; getTemplateByName is the
	 * path that can build the icon grid menu.
	 */
	public static Scene createTemplateScene(Context context, int code, int argIndex)
	{
		Scene scene = null;
		switch (code)
		{
		case 15:
			if (argIndex == 6)
				scene = SceneTemplates.createLock(context);
			break;
		case 436:
			if (argIndex == 4)
				scene = SceneTemplates.createEnterKey(context);
			break;
		case 550:
			if (argIndex == 3)
				scene = SceneTemplates.createPopup(context);
			break;
		case 551:
			if (argIndex == 2)
				scene = SceneTemplates.createMenu(context, MenuLayout.Standard, -1);
			break;
		case 552:
			if (argIndex == 6)
				scene = SceneTemplates.createTaskButtons(context);
			break;
		case 595:
			if (argIndex == 5)
				scene = SceneTemplates.createVariableQuery(context, true);
			break;
		case 941:
			if (argIndex == 1)
				scene = SceneTemplates.createHtmlPopup();
			break;
		default:
			break;
		}
		return scene;
	}

	public static Scene getTemplateByName(Context context, String name)
	{
		// Matches the two menu names first, then fixed template names; an unknown name gives null
		// and a null name throws NullPointerException from equals. The icon grid menu is built
		// with 3 as its last argument, the standard one with -1.
		return name.equals(SceneTemplates.iconGridMenuName()) ? SceneTemplates.createMenu(context, MenuLayout.IconGrid, 3)
				: name.equals(SceneTemplates.standardMenuName()) ? SceneTemplates.createMenu(context, MenuLayout.Standard, -1)
				: name.equals("Lock") ? SceneTemplates.createLock(context)
				: name.equals("Popup") ? SceneTemplates.createPopup(context)
				: name.equals("HTML Popup") ? SceneTemplates.createHtmlPopup()
				: name.equals("Popup Task Buttons") ? SceneTemplates.createTaskButtons(context)
				: name.equals("Variable Query") ? SceneTemplates.createVariableQuery(context, true)
				: name.equals("Enter Key") ? SceneTemplates.createEnterKey(context) : null;
	}

	public static void loadActionNames(Context context)
	{
		// Fills actionNames parallel to actionSpecs, so actionNames[i] names actionSpecs[i]. Must
		// run before getActionName, getCodeByName, findActionNames, getSortedActionNames,
		// listFeatures or writeSpecXml, which all read the array.
		actionNames = new String[actionSpecs.length];
		for (int i = 0; i < actionSpecs.length; i++)
			actionNames[i] = ResourceArrays.getString(context, actionSpecs[i].getNameResId());

		// Under the newer interrupt model action 312 shows a different string; indexOfCode can't
		// return -1 here because 312 is in the table.
		if (StringUtils.isNewInterruptModel())
		{
			int index = indexOfCode(312);
			actionNames[index] = ResourceArrays.getString(context, 1995);
		}
	}

	/**
	 * Adds the code to the unavailable set when a device probe fails for it. Does nothing before
	 * initUnavailable has created the set, or when the code is already marked. Synchronized on the
	 * class, like initUnavailable and isAvailable.
	 */
	public static synchronized void checkAvailability(Context context, int code)
	{
		if (unavailableCodes != null && !unavailableCodes.contains(code))
		{
			// Codes 114, 113, 439, 433 and 512 repeat their probe on every call until it fails
			// once, since no flag records a probe that passed.
			if (code == 114)
			{
				if (!TetheringReflector.hasUsbTethering(context))
					unavailableCodes.add(114);
			}
			else if (code == 113)
			{
				if (!TetheringReflector.isTetheringAvailable(context))
					unavailableCodes.add(113);
			}
			else if (code == 439)
			{
				if (!Wimax.isSupported(context))
					unavailableCodes.add(439);
			}
			else if (code == 433)
			{
				if (!TetheringReflector.isMobileDataAvailable())
					unavailableCodes.add(433);
			}
			else if (code == 512)
			{
				if (!StatusBar.canControl(context))
					unavailableCodes.add(512);
			}
			else if (code == 511)
			{
				// The torch probe runs at most once per process, tracked by torchTested, whether
				// or not it passes.
				if (!torchTested)
				{
					if (!Torch.isAvailable(context))
						unavailableCodes.add(511);
					torchTested = true;
				}
			}
			else if (code == 332)
			{
				if (!gpsTested)
				{
					// testGpsToggle sleeps for a second while this method holds the class lock, so
					// isAvailable and initUnavailable callers on other threads wait that long too.
					if (!testGpsToggle(context))
						unavailableCodes.add(332);
					gpsTested = true;
				}
			}
			else if (code == 101 && !cameraTested)
			{
				if (!Torch.hasCamera())
					unavailableCodes.add(101);
				cameraTested = true;
			}
		}
	}

	public static void listFeatures(Context context, FeatureSet output, boolean flag, List list)
	{
		// Passes the built-in names and specs, so loadActionNames must have run, then the plugin
		// actions, into the same output set.
		FeatureEventLoader.addFeatures(context, output, FeatureType.FeatureAction, actionNames, "ah", actionSpecs, flag, list);
		PluginRegistry.addFeatures(context, output, PluginType.Action, FeatureType.FeatureActionPlugin, list);
	}

	public static void applyActionLayout(Context context, TaskerData data, Scene scene, Action action, int index, Bundle vars)
	{
		// getGroupName returns null for a non-template argument, and equals is then called on it,
		// so index must be the template argument for the action's code. sameTemplate is true when
		// the scene still carries that template's own name, which lets applyTitleLayout reclaim
		// the title's space when the caption is empty.
		String type = getGroupName(action.getCode(), index);
		boolean sameTemplate = scene.getName().equals(type);

		if (type.equals("Menu"))
		{
			String headerCaption = ExecuteService.getStringArgValue(context, 0, action, vars);
			String background = ExecuteService.getStringArgValue(context, 1, action, vars);
			// Labels saved on the action win; when none are saved, the scene's current items are
			// copied back onto the action so both hold the same list.
			List captionList = action.getLabels();

			MenuElement menu = (MenuElement) scene.getElement("Menu");
			boolean listLayout = false;
			boolean gridLayout = false;
			// The built-in standard menu uses the list fit and the icon grid the grid fit; any
			// other menu is treated as a list when its item layout has both Index and Label
			// elements, and as a grid otherwise.
			if (scene.getName().equals(SceneTemplates.standardMenuName()))
				listLayout = true;
			else if (!scene.getName().equals(SceneTemplates.iconGridMenuName()))
			{
				Scene itemLayout = menu.getItemLayout();
				if (itemLayout.hasElement("Index") && itemLayout.hasElement("Label"))
					listLayout = true;
				else
					gridLayout = true;
			}
			else
				gridLayout = true;

			// Menus always pass true for sameTemplate, unlike the other templates, so an empty
			// header caption always lets the menu element take over title space.
			applyTitleLayout(scene, true, headerCaption, menu);

			if (captionList == null)
			{
				captionList = menu.getItems();
				action.setLabels(captionList);
			}
			else
				menu.setItems(captionList);

			if (gridLayout)
				SceneTemplates.fitGridMenu(scene, captionList.size());
			else if (listLayout)
				SceneTemplates.fitListMenu(scene, captionList.size());

			scene.setBackground(background);
			// Both orientations are reset after the resize and background change, so each is
			// recomputed from the updated scene.
			scene.resetOrientation(Orientation.Land);
			scene.resetOrientation(Orientation.Port);
		}
		else if (type.equals("Popup"))
		{
			// Popup reads string arguments 0 to 2 for title, message and background; argument 3 is
			// the scene itself.
			String labelCaption = ExecuteService.getStringArgValue(context, 0, action, vars);
			String messageCaption = ExecuteService.getStringArgValue(context, 1, action, vars);
			String background = ExecuteService.getStringArgValue(context, 2, action, vars);
			applyTitleLayout(scene, sameTemplate, labelCaption, scene.getElement("Text1"));
			scene.setElementText("Text1", messageCaption);
			scene.setBackground(background);
		}
		else if (type.equals("HTML Popup"))
		{
			// HTML popup content goes straight into the web element in direct mode.
			String content = ExecuteService.getStringArgValue(context, 0, action, vars);
			WebElement webView = (WebElement) scene.getElement("Web1");
			BaseElement titleElement = scene.getElement("Title");
			BaseElement footerElement = scene.getElement("Footer");
			// The web view is stretched from the title's bottom to the footer's top in the first
			// two Orientation values; e.g. title bottom 80 and footer top 400 give top 80 and
			// height 320. Without both elements it keeps the template's geometry.
			if (footerElement != null && titleElement != null)
			{
				for (int j = 0; j < 2; j++) 
				{
					Orientation orientation = Orientation.values()[j];
					webView.setTop(orientation, titleElement.getBottom(orientation));
					webView.setHeight(orientation, footerElement.getTop(orientation) - webView.getTop(orientation));
				}
			}
			webView.setMode(WebMode.Direct);
			webView.setContent(content);
			webView.setStretch(true);
		}
		else if (type.equals("Lock"))
		{
			// Lock reads string arguments 0 and 5 and bool arguments 2 and 4; argument 6 is the
			// scene itself.
			String captionTitle = ExecuteService.getStringArgValue(context, 0, action, vars);
			boolean showCancel = action.getBoolArg(2).getValue();
			boolean hideHeader = action.getBoolArg(4).getValue();
			scene.setBackground(ExecuteService.getStringArgValue(context, 5, action, vars));

			BaseElement cancel = scene.getElement("CancelButton");
			if (cancel != null) 
				cancel.setVisible(showCancel);

			if (hideHeader)
			{
				BaseElement header = scene.getElement("Title");
				if (header != null)
					header.setVisible(false);
			}

			// The Title element is cast to TextElement, so a scene whose Title is another element
			// type throws ClassCastException.
			TextElement title = (TextElement) scene.getElement("Title");
			boolean hasCaption;
			if (title != null) 
			{
				// An empty caption hides the title even when hideHeader is false.
				if (TextUtils.isEmpty(captionTitle))
				{
					title.setVisible(false);
					hasCaption = false;
				}
				else
				{
					title.setText(captionTitle);
					hasCaption = true;
				}
			}
			else
				hasCaption = false;

			BaseElement headerLayout = scene.getElement("Header");
			// Only an auto-visible Header follows the caption; a header set visible or hidden
			// explicitly is left alone.
			if (headerLayout != null && headerLayout.isAutoVisible())
				headerLayout.setVisible(hasCaption);
		}
		else if (type.equals("Variable Query"))
		{
			String captionTitle = ExecuteService.getStringArgValue(context, 0, action, vars);
			// Int argument 2 is an ordinal into InputKind.values(), so a value outside that range
			// throws ArrayIndexOutOfBoundsException.
			InputKind inputKind = InputKind.values()[action.getIntArg(2).getValue()];
			String captionEdit = ExecuteService.getStringArgValue(context, 3, action, vars);
			String background = ExecuteService.getStringArgValue(context, 4, action, vars);

			// Without a TextEdit1 element the title and input settings are skipped, but the
			// background is still applied.
			TextEditElement editText = (TextEditElement) scene.getElement("TextEdit1");
			if (editText != null)
			{
				applyTitleLayout(scene, sameTemplate, captionTitle, editText);
				editText.setInputType(inputKind);
				// A non-empty preset is written into the field and fully selected, so typing
				// replaces it.
				if (captionEdit.length() > 0) 
				{
					editText.setText(captionEdit);
					editText.selectAll();
				}
			}

			scene.setBackground(background);
		}
		else if (type.equals("Enter Key"))
		{
			String captionTitle = ExecuteService.getStringArgValue(context, 0, action, vars);
			ExecuteService.getStringArgValue(context, 1, action, vars);
			// When bool argument 2 is set, scene variable %bpar is set to "1"; otherwise the
			// template's value is left as it was.
			boolean markParam = action.getBoolArg(2).getValue();
			String background = ExecuteService.getStringArgValue(context, 3, action, vars);

			// The element is cast to TextEditElement before the call, so a TextEdit1 of another
			// type throws ClassCastException.
			applyTitleLayout(scene, sameTemplate, captionTitle, (TextEditElement) scene.getElement("TextEdit1"));
			if (markParam) 
				scene.setVariable("%bpar", "1");

			scene.setBackground(background);
		}
		else if (type.equals("Popup Task Buttons"))
		{
			// Up to three task names fill buttons in slot order; empty names are dropped first, so
			// giving only task1 and task3 behaves exactly like giving two tasks.
			String captionText = ExecuteService.getStringArgValue(context, 0, action, vars);
			int iconMode = action.getIntArg(1).getValue();
			String task1 = ExecuteService.getStringArgValue(context, 2, action, vars);
			String task2 = ExecuteService.getStringArgValue(context, 3, action, vars);
			String task3 = ExecuteService.getStringArgValue(context, 4, action, vars);
			String background = ExecuteService.getStringArgValue(context, 5, action, vars);

			scene.setElementText("Text1", captionText);
			List tasks = new ArrayList<>();

			if (task1.length() > 0) 
				tasks.add(task1);

			if (task2.length() > 0) 
				tasks.add(task2);

			if (task3.length() > 0) 
				tasks.add(task3);

			ButtonElement[] buttons = { (ButtonElement) scene.getElement("Button1"), (ButtonElement) scene.getElement("Button2"), (ButtonElement) scene.getElement("Button3") };

			// All three buttons must exist; if any is missing the method returns early, and none
			// of the visibility, text or background changes below are made.
			for (ButtonElement button : buttons)
			{
				if (button == null)
					return;
			}

			boolean[] shown = new boolean[3];

			// One task widens button 0 to end where button 2 ends. Two tasks split the width
			// around button 1's centre, leaving a gap of twice the left margin: margin 10 with
			// button 1 at left 100, width 80 gives centre 140, button 0 width 120, button 2 left
			// 150 and, in a 290-wide scene, width 130. With no tasks every slot stays hidden.
			switch (tasks.size())
			{
			case 1:
				shown[0] = true;
				buttons[0].setWidth(buttons[2].getRight() - buttons[0].getLeft());
				break;
			case 2:
				{
					int margin = buttons[0].getLeft();
					int center = buttons[1].getLeft() + buttons[1].getWidth() / 2;
					shown[0] = true;
					buttons[0].setWidth(center - margin * 2);
					shown[2] = true;
					buttons[2].setLeft(center + margin);
					buttons[2].setWidth(scene.getWidth() - buttons[2].getLeft() - margin);
					break;
				}
			case 3:
				Arrays.fill(shown, true);
				break;
			default:
				break;
			}

			// taskIndex moves only on shown slots, so with two tasks the second name goes to
			// button 2, not button 1.
			int taskIndex = 0;
			for (int k = 0; k < shown.length; k++)
			{
				if (shown[k])
				{
					String taskName = (String) tasks.get(taskIndex);
					taskIndex++;
					// A name that matches no task leaves the shown button's icon and text as the
					// template had them.
					if (data.hasTask(taskName))
					{
						// Icon mode 0 gives icon only, 1 text only and 2 both with the icon
						// aligned left; e.g. mode 2 makes showIcon and showText both true.
						boolean showIcon = (iconMode == 0 || iconMode == 2);
						boolean showText = (iconMode > 0);

						if (showIcon)
						{
							IconHolder icon = data.getTaskIcon(taskName);
							if (icon != null)
								buttons[k].setIcon(7, icon);
						}

						// The text is set even in icon-only mode and then hidden, so the button
						// still carries the task name.
						buttons[k].setText(taskName);
						if (!showText) 
							buttons[k].hideText();

						if (showIcon && showText)
							buttons[k].setIconAlign(Alignment.Left);
					}
				}
				// Runs for every slot, so slots not used by the task count are hidden even if the
				// template showed them.
				buttons[k].setVisible(shown[k]);
			}

			scene.setBackground(background);
		}
	}

	/**
	 * Rebuilds the set of codes this device can't run, on the first call or when force is true;
	 * otherwise it returns at once. A forced rebuild replaces the set, so codes that
	 * checkAvailability marked earlier are dropped, and its once-only probes don't run again
	 * because their flags stay true.
	 */
	public static synchronized void initUnavailable(Context context, boolean force)
	{
		if (unavailableCodes == null || force)
		{
			unavailableCodes = new HashSet<>();
			int sdk = StringUtils.getSdkVersion();
			PackageManager packageManager = context.getPackageManager();
			if (packageManager != null)
			{
				for (Map.Entry entry : (Set<Map.Entry>) settingIntentActions.entrySet())
				{
					int code = (Integer) entry.getKey();
					// Codes 251 and 257 store class names, so they are probed as explicit settings
					// components; all other entries are probed as intent actions, and a code is
					// marked when StringUtils.isEmpty reports the resolved list empty.
					if (StringUtils.isEmpty((Collection) packageManager.queryIntentActivities(code != 251 && code != 257
							? new Intent((String) entry.getValue(), null) : settingsIntent((String) entry.getValue()), 0)))
						unavailableCodes.add(entry.getKey());
				}
				// Each of these probes asks the package manager whether anything can receive or
				// handle one fixed intent, marking the matching action when nothing can.
				if (StringUtils.isEmpty((Collection) packageManager.queryBroadcastReceivers(new Intent("com.android.internal.telephony.MODIFY_NETWORK_MODE"), 0)))
					unavailableCodes.add(735);
				if (StringUtils.isEmpty((Collection) packageManager.queryBroadcastReceivers(StringUtils.scanCardIntent(), 0)))
					unavailableCodes.add(459);
				if (StringUtils.isEmpty((Collection) packageManager.queryIntentActivities(buildAlarmIntent(0, 0, null, false), 0)))
					unavailableCodes.add(566);
				if (StringUtils.isEmpty((Collection) packageManager.queryIntentActivities(new Intent("android.intent.action.SET_TIMER"), 0)))
					unavailableCodes.add(543);
				if (StringUtils.isEmpty((Collection) packageManager.queryIntentActivities(new Intent("android.speech.action.RECOGNIZE_SPEECH"), 0)))
					unavailableCodes.add(903);
				if (StringUtils.isEmpty((Collection) packageManager.queryIntentActivities(new Intent("com.google.code.apndroid.intent.action.CHANGE_REQUEST"), 0)))
					unavailableCodes.add(450);
				// Without that package installed, every code in group 125 is marked.
				if (!PackageUtils.isInstalled(packageManager, "net.ixletro.android.zoom"))
				{
					for (Integer code : (List<Integer>) codesByGroup.get(125))
						unavailableCodes.add(code);
				}
				// Runs only when a PackageManager is available; the set already exists by now,
				// which updateThirdPartyAvailability needs.
				updateThirdPartyAvailability(packageManager);
			}
			if (!BluetoothSupport.isAvailable(context))
			{
				unavailableCodes.add(294);
				unavailableCodes.add(296);
			}
			if (!FeatureChecks.isAvailable())
			{
				unavailableCodes.add(157);
				unavailableCodes.add(158);
			}
			// Exactly one of 731 and 312 is marked, chosen by whether the SDK level is 20 or more.
			if (sdk >= 20)
				unavailableCodes.add(731);
			else
				unavailableCodes.add(312);
			if (USBHandler.findMidiDevice(context) == null)
				unavailableCodes.add(156);
			if (sdk < 19)
				unavailableCodes.add(252);
			// All four restricted codes are marked from SDK 17 on.
			if (sdk >= 17)
			{
				for (int code : getRestrictedCodes())
					unavailableCodes.add(code);
			}
			if (sdk >= 16)
				unavailableCodes.add(258);
			if (Camera.getNumberOfCameras() <= 0)
				unavailableCodes.add(101);
			// Code 22 is marked on every device, as are 151 and 806 further down.
			unavailableCodes.add(22);
			// 511 is marked when either the torch support check or the device check fails,
			// independent of the once-only probe in checkAvailability.
			if (!Torch.isSupported() || !Torch.hasTorchDevice(context))
				unavailableCodes.add(511);
			// No location service marks both the fix action and the GPS status action.
			if (ServiceLocator.getService(context, "location", "ActionSpecs", "initUnavail") == null)
			{
				unavailableCodes.add(902);
				unavailableCodes.add(332);
			}
			// Each volume code is probed by asking for its stream's volume; no audio service, or
			// an IllegalArgumentException for that stream, marks the code.
			AudioManager manager = (AudioManager) ServiceLocator.getService(context, "audio", "ActionSpecs", "initUnavail");
			for (Integer code : (Set<Integer>) streamTypes.keySet())
			{
				if (manager == null)
				{
					unavailableCodes.add(code);
					continue;
				}
				try
				{
					manager.getStreamVolume((Integer) streamTypes.get(code));
				}
				catch (IllegalArgumentException e)
				{
					unavailableCodes.add(code);
				}
			}
			unavailableCodes.add(151);
			if (!StringUtils.hasVibrator(context))
			{
				unavailableCodes.add(61);
				unavailableCodes.add(62);
				unavailableCodes.add(258);
				unavailableCodes.add(536);
			}
			// Without root, the key, dpad and typing actions, setcpu, reboot and remount are
			// marked.
			if (!Privileges.hasRoot(context))
			{
				Logger.log("ActionSpecs", "no root");
				unavailableCodes.add(701);
				unavailableCodes.add(703);
				unavailableCodes.add(702);
				unavailableCodes.add(915);
				unavailableCodes.add(59);
				unavailableCodes.add(124);
			}
			if (!Lights.isSupported(context))
				unavailableCodes.add(999);
			// Codes 915 and 59 can be marked by more than one check here; the set keeps a single
			// entry either way.
			if (!Cpu.isSupported())
				unavailableCodes.add(915);
			if (!Shell.hasCommand("reboot"))
				unavailableCodes.add(59);
			StringUtils.refreshDeviceInfo();
			// No default SmsManager marks both SMS sending actions.
			if (SmsManager.getDefault() == null)
			{
				unavailableCodes.add(42);
				unavailableCodes.add(41);
			}
			ITelephony telephony = Telephony.getService(context);
			if (telephony == null)
			{
				unavailableCodes.add(733);
				unavailableCodes.add(734);
			}
			// 734 is marked when there is no telephony service or when phone state can't be
			// modified.
			if (!Privileges.canModifyPhoneState(context))
				unavailableCodes.add(734);
			// && binds tighter than ||, so 732 is marked from SDK 23 on, or below that only when
			// telephony is missing, setRadio isn't available and phone state can't be modified.
			if (sdk >= 23 || telephony == null && !TetheringReflector.isSetRadioAvailable() && !Privileges.canModifyPhoneState(context))
				unavailableCodes.add(732);
			unavailableCodes.add(806);
		}
	}

	// third party app actions are only available when the app is installed
	public static void updateThirdPartyAvailability(PackageManager manager)
	{
		// Adds or removes each third-party code by whether its package is installed, so it can be
		// called again after packages change. Needs unavailableCodes to exist, which
		// initUnavailable guarantees when it calls this; called first, it throws
		// NullPointerException. Unlike initUnavailable it is not synchronized.
		if (!PackageUtils.isInstalled(manager, "com.teslacoilsw.flashlight") && !PackageUtils.isInstalled(manager, "com.teslacoilsw.flashlightDonate"))
			unavailableCodes.add(444);
		else
			unavailableCodes.remove(444);

		// Either the release or the beta package keeps both 456 and 395 available.
		if (!PackageUtils.isInstalled(manager, "com.latedroid.juicedefender") && !PackageUtils.isInstalled(manager, "com.latedroid.juicedefender.beta"))
		{
			unavailableCodes.add(456);
			unavailableCodes.add(395);
		}
		else
		{
			unavailableCodes.remove(395);
			unavailableCodes.remove(456);
		}

		// Any one of the three packages at version 75 or above keeps 911 available.
		if (!PackageUtils.hasVersionAtLeast(manager, "com.mobitobi.android.gentlealarm", 75)
				&& !PackageUtils.hasVersionAtLeast(manager, "com.mobitobi.android.gentlealarmbeta", 75)
				&& !PackageUtils.hasVersionAtLeast(manager, "com.mobitobi.android.gentlealarmtrial", 75))
			unavailableCodes.add(911);
		else
			unavailableCodes.remove(911);

		// packages and codes are parallel: the i-th package controls the i-th code, so both arrays
		// must keep the same length and order.
		String[] packages = { "com.teslacoilsw.widgetlocker", "com.lslk.sleepbot", "org.damazio.notifier", "mobi.beyondpod",
				"ocs.android.pro", "com.timsu.astrid", "com.grazerss", "com.zegoggles.smssync",
				"com.lakeridge.DueToday", "com.dailyroads.v" };
		int[] codes = { 458, 442, 558, 555, 643, 371, 556, 553, 599, 568 };
		int i = 0;
		for (String packageName : packages)
		{
			if (!PackageUtils.isInstalled(manager, packageName))
				unavailableCodes.add(codes[i]);
			else
				unavailableCodes.remove(codes[i]);
			i++;
		}
	}

	public static void writeSpecXml(Resources resources, boolean flag, StringBuilder builder)
	{
		// Writes one action element per built-in code in table order, with a child per argument;
		// plugins are not included. Calls getActionName, so loadActionNames must have run.
		for (int code : (List<Integer>) actionCodeList)
		{
			int numArgs = getActionSpec(code).getNumArgs();
			int groupCode = getGroupCode(code);
			EventSpecs.appendXmlSpecStart(builder, "action", code, getActionName(code), numArgs, getLabel(resources, groupCode));
			// An element with arguments is closed with ">" here, given its argument children and
			// then ended with a closing tag; one without arguments ends self-closing.
			if (numArgs > 0)
			{
				builder.append(">");
				for (int i = 0; i < numArgs; i++)
				{
					int argType = getOptionFlag(code, i);
					String typeName = ArgDataTypes.getName(argType);
					String[] choices = null;
					String kind;
					// Type 0 arguments with a choice list are written as "option" with their
					// choices, and without one as "valueOrVariable"; other types use their type
					// name as the kind. getOptionChoices gets a null action, so action 133, option
					// 1 has no choices here.
					if (argType == 0)
					{
						choices = getOptionChoices(resources, code, i, null);
						kind = choices != null ? "option" : "valueOrVariable";
					}
					else
						kind = typeName;
					// Private or public marking comes from the spec's isArgExtra flag for the same
					// argument position.
					String label = getOptionLabel(resources, code, i);
					// An argument is required when it is of type 1 and not optional, or of type 4
					// and its spec is not optional; any other is written as optional.
					EventSpecs.appendXmlArg(builder, i, label, typeName, kind, choices, !(argType == 1 && !isOptionOptional(code, i) || argType == 4 && !IntPair.isOptional(getOptionValue(code, i))),
							getActionSpec(code).isArgExtra(i) ? ArgPrivacy.Private : ArgPrivacy.Public);
				}
				builder.append("\n</action>\n");
				continue;
			}
			builder.append("/>\n");
		}
	}

	public static void writeAvailableXml(StringBuilder builder)
	{
		// Built-in codes in table order first, then plugin codes by registry position; codes in
		// unavailableCodes are skipped, so initUnavailable must have run.
		List codes = new ArrayList<>();
		codes.addAll(actionCodeList);
		for (int i = 0; i < PluginRegistry.getCount(PluginType.Action); i++)
			codes.add(PluginRegistry.getCodeAt(PluginType.Action, i));

		for (Integer code : (List<Integer>) codes)
		{
			if (!unavailableCodes.contains(code))
			{
				// Only plugin entries carry a name; built-in entries are written with code alone.
				EventSpecs.appendXmlElementStart(builder, "action", code, isPluginCode(code) ? getActionName(code) : null);
				builder.append("/>\n");
			}
		}
	}

	private static void applyTitleLayout(Scene scene, boolean sameTemplate, String captionTitle, BaseElement element)
	{
		// Sets the title text and header visibility from the caption and, when the caption is
		// empty on an unchanged template, moves element up into the title's space.
		BaseElement title = scene.getElement("Title");
		BaseElement header = scene.getElement("Header");
		// null and "" both count as empty here, but only a non-null caption is written to the
		// title, so "" clears the title text while null leaves the template's text in place.
		boolean emptyCaption = TextUtils.isEmpty(captionTitle);

		if (header != null && header.isAutoVisible())
			header.setVisible(!emptyCaption);

		if (title != null)
		{
			if (captionTitle != null)
				scene.setElementText("Title", captionTitle);

			if (sameTemplate && element != null && emptyCaption)
			{
				BaseElement footer = scene.getElement("Footer");
				// With a footer taller than 4 dp, the title shrinks to the footer's height, or to
				// half of it when the title is not taller than the footer, and element grows
				// upward by the height removed. Title 60 and footer 40 give new height 40 and
				// delta 20, so an element at top 100, height 200 moves to top 80, height 220;
				// title 30 and footer 40 give new height 20 and delta 10.
				if (footer != null && footer.getCurrentHeight() > Dimensions.dpToPx(4))
				{
					for (int j = 0; j < 2; j++) 
					{
						Orientation orientation = Orientation.values()[j];
						int titleHeight = title.getHeight(orientation);
						int newHeight = footer.getHeight(orientation);
						if (titleHeight <= newHeight)
							newHeight /= 2;
						int delta = titleHeight - newHeight;
						title.setHeight(orientation, newHeight);
						element.setTop(orientation, element.getTop(orientation) - delta);
						element.setHeight(orientation, element.getHeight(orientation) + delta);
					}
				}
				else
				{
					// Otherwise the element moves up by half the title's height in each of the
					// first two orientations while the title keeps its height.
					for (int j = 0; j < 2; j++) 
					{
						Orientation orientation = Orientation.values()[j];
						int delta = title.getHeight(orientation) / 2;
						element.setTop(orientation, element.getTop(orientation) - delta);
						// Text edits only move; other element kinds also grow by the same amount
						// so their bottom edge stays put.
						if (element.getType() != ElementKind.TEXTEDIT)
							element.setHeight(orientation, delta + element.getHeight(orientation));
					}
				}
			}
		}
	}

	public static boolean hasOption(String type, int code, int option) 
	{ 
		boolean result = false;
		// True when type equals one of the template names getRequiredActions gives for the
		// argument; null entries are skipped, so a non-template argument gives false.
		for (String s : getRequiredActions(code, option))
		{
			if (s != null && s.equals(type))
			{
				result = true;
				break;
			}
		}
		return(result);
	}

	public static boolean isAlarmWithTime(Action action)
	{
		// All three int arguments must be literal values, not variables, and equal 59, 59 and 23
		// in that order.
		return !action.getIntArg(0).isVariable() && !action.getIntArg(1).isVariable() && !action.getIntArg(2).isVariable() && 
				action.getIntArg(0).getValue() == 59 && action.getIntArg(1).getValue() == 59 && action.getIntArg(2).getValue() == 23;
	}

	public static boolean hasNumericFirst(Action action, int key)
	{
		// True when the action has arguments and the first one's type is 2.
		return action.getNumArgs() > 0 && action.getArgType(0) == 2;
	}

	// comma separated positive numbers, only the first may be zero or less
	public static long[] parseLongList(String input)
	{
		long[] result = null;
		// Spaces anywhere are removed before splitting. Any field Integer.parseInt rejects,
		// including one beyond int range, makes the method return null: "" splits to one empty
		// field and throws. "5,0" returns null because a later value is 0, while "0,5" returns {0,
		// 5}.
		String[] fields = input.replace(" ", "").split(",");
		long[] values = new long[fields.length];
		int i = 0;
		try
		{
			for (; i < fields.length; i++)
			{
				values[i] = Integer.parseInt(fields[i]);
				if (values[i] <= 0L && i > 0)
					return result;
			}
			return values;
		}
		catch (Exception e) 
		{
		}
		return result;
	}

	public static String[] getOptionChoices(Resources resources, int code, int option, Action action)
	{
		// Returns the choice labels for an argument, or null when it has none. Some cases return
		// at once; the rest either build choices directly or pick a string array id, resolved at
		// the end through ResourceArrays.getStringArray when choices is still null and the id is
		// not -1. action is read only for 133, option 1, and may be null elsewhere.
		boolean useChoiceLabels = false;
		boolean usePrefLabels = true;
		String[] choices;
		// Actions 69 and 665 take their labels from the element type list and the Java object list
		// rather than from resource arrays.
		if (code == 69 && option == 1)
			choices = ResourceArrays.getStrings(resources, BaseElement.getTypeLabelIds());
		else if (code == 665 && option == 0)
			choices = JavaObjects.getLabels(resources);
		else
		{
			int arrayId;
			if (code == 156)
			{
				// Action 156 uses MIDI channel labels for option 0 and instrument labels for
				// option 1; its other options have no choices.
				if (option == 0)
				{
					choices = Midi.getChannelLabels(resources);
					arrayId = -1;
				}
				else if (option == 1)
				{
					choices = Midi.getInstrumentLabels(resources);
					arrayId = -1;
				}
				else
				{
					choices = null;
					arrayId = -1;
				}
			}
			else
			{
				// Action 369, option 1 uses arrayProcessLabelIds, resolved one id at a time.
				if (code == 369 && option == 1)
					return ResourceArrays.getStrings(resources, arrayProcessLabelIds);
				if (code == 544 && option == 1)
					return TimerWidget.getControlLabels(resources);
				if (code == 153)
				{
					if (option == 0)
						return ResourceArrays.getStrings(resources, new int[] { 1977, 568 });
					if (option == 1)
						return ResourceArrays.getStrings(resources, new int[] { 1056 });
					choices = null;
					arrayId = -1;
				}
				else
				{
					if (code == 815 && option == 0)
						return PackageUtils.getListLabels(resources);
					if (code == 185 && option == 0)
						return ResourceArrays.getStrings(resources, new int[] { 1910, 1895, 1653, 1432, 1645, 1308 });
					if (code == 51 && option == 2)
						return TextElement.getModeLabels(resources);
					// Action 455 returns its codec and format name arrays directly for options 3
					// and 4, and uses array 90 for option 1.
					if (code == 455)
					{
						if (option == 3)
							return audioCodecNames;
						if (option == 4)
							return audioFormatNames;
						if (option == 1)
						{
							arrayId = 90;
							choices = null;
						}
						else
						{
							choices = null;
							arrayId = -1;
						}
					}
					else if (code == 190)
					{
						if (option == 0)
							return ResourceArrays.getStrings(resources, new int[] { 891, 1717 });
						choices = null;
						arrayId = -1;
					}
					else if (code == 191)
					{
						if (option == 0)
							return ResourceArrays.getStrings(resources, new int[] { 529, 460 });
						if (option == 1)
							return rotationAngles;
						choices = null;
						arrayId = -1;
					}
					else
					{
						if (code == 910 && option == 0)
							return ResourceArrays.getStrings(resources, new int[] { 1317, 582, 415, 884, 706, 1513, 995 });
						// Action 101 uses array 6 for option 0, a fixed three-label list for
						// option 2, and the scene, white balance, effect and focus label arrays
						// for options 6 to 9.
						if (code == 101)
						{
							if (option == 0)
							{
								arrayId = 6;
								choices = null;
							}
							else
							{
								if (option == 2)
									return ResourceArrays.getStrings(resources, new int[] { 1221, 1403, 654 });
								if (option == 6)
									return ResourceArrays.getStrings(resources, sceneLabelIds);
								if (option == 8)
									return ResourceArrays.getStrings(resources, effectLabelIds);
								if (option == 9)
									return ResourceArrays.getStrings(resources, focusLabelIds);
								if (option == 7)
									return ResourceArrays.getStrings(resources, whiteBalanceLabelIds);
								choices = null;
								arrayId = -1;
							}
						}
						else
						{
							if (code == 552 && option == 1)
								return ResourceArrays.getStrings(resources, new int[] { 1159, 1715, 1970 });
							// Choices for the second argument depend on the first: pref 22 gives
							// ChoicePrefs labels, 14 to 21 inclusive give yes/no options, and any
							// other pref or a null action gives none.
							if (code == 133 && option == 1)
							{
								if (action != null)
								{
									int pref = action.getIntArg(0).getValue();
									if (pref == 22)
									{
										usePrefLabels = false;
										useChoiceLabels = true;
									}
									else if (pref < 14 || pref > 21)
										usePrefLabels = false;
								}
								else
									usePrefLabels = false;
								if (usePrefLabels)
									return Settings.getYesNoOptions(resources);
								if (useChoiceLabels)
									return ChoicePrefs.getLabels(resources);
								return null;
							}
							if (code == 133 && option == 0)
							{
								// The first label switches on StringUtils.useShortLabels; the
								// other twenty-two are fixed.
								return ResourceArrays.getStrings(resources,
										new int[] { StringUtils.useShortLabels() ? 98 : 18, 286, 630, 1260, 1149, 291, 640, 1871, 1135, 1698,
										1275, 1876, 1518, 1473, 842, 494, 555, 984, 283, 162, 1488, 1747, 1423 });
							}
							if (code == 135 && option == 0)
							{
								arrayId = 31;
								choices = null;
							}
							else if (code == 820)
							{
								arrayId = 16;
								choices = null;
							}
							else if (code == 53 && option == 2)
							{
								choices = WebElement.getControlLabels(resources);
								arrayId = -1;
							}
							else if (code == 64 && option == 2)
							{
								choices = MapElement.getControlLabels(resources);
								arrayId = -1;
							}
							else if (code == 989)
							{
								arrayId = 33;
								choices = null;
							}
							else if (code == 443)
							{
								arrayId = 47;
								choices = null;
							}
							else if (code == 735)
							{
								arrayId = 57;
								choices = null;
							}
							else if (code == 310)
							{
								// Action 310 builds a two-entry list from resources when short
								// labels are in use, and uses array 51 otherwise.
								if (StringUtils.useShortLabels())
								{
									choices = new String[] { ResourceArrays.getString(resources, 1323),
											ResourceArrays.getString(resources, 374) };
									arrayId = -1;
								}
								else
								{
									arrayId = 51;
									choices = null;
								}
							}
							else if (code == 312)
							{
								choices = InterruptMode.getLabels(resources);
								arrayId = -1;
							}
							else if (code == 877)
							{
								if (option == 9)
								{
									arrayId = 87;
									choices = null;
								}
								else
								{
									arrayId = 35;
									choices = null;
								}
							}
							else if (code == 525 && option == 4)
							{
								arrayId = 15;
								choices = null;
							}
							else if (code == 159)
							{
								arrayId = 17;
								choices = null;
							}
							else if (code == 444 && option == 0)
							{
								arrayId = 17;
								choices = null;
							}
							else if (code == 902 && option == 0 || code == 901 && option == 0)
							{
								arrayId = 27;
								choices = null;
							}
							else if (code == 555)
							{
								arrayId = 39;
								choices = null;
							}
							else if (code == 555)
							{
								arrayId = 39;
								choices = null;
							}
							else if (code == 568)
							{
								arrayId = 91;
								choices = null;
							}
							else if (code == 701 && option == 0)
							{
								arrayId = 93;
								choices = null;
							}
							else if (code == 703)
							{
								arrayId = 94;
								choices = null;
							}
							else if ((code == 794 || code == 795) && option == 1)
							{
								arrayId = 10;
								choices = null;
							}
							else if ((code == 57 || code == 58) && option == 2)
							{
								arrayId = 10;
								choices = null;
							}
							else if (code == 643 && option == 0)
							{
								arrayId = 85;
								choices = null;
							}
							else if (code == 643 && option == 1)
							{
								arrayId = 40;
								choices = null;
							}
							else if (code == 371)
							{
								arrayId = 9;
								choices = null;
							}
							else if (code == 490)
							{
								arrayId = 7;
								choices = null;
							}
							else if (code == 442 && option == 0)
							{
								arrayId = 72;
								choices = null;
							}
							else if (code == 124)
							{
								choices = new String[] { "/system" };
								arrayId = -1;
							}
							else if (code == 915)
							{
								if (option == 0)
								{
									// One entry per CPU, numbered from 0: with 4 CPUs the choices
									// are "0" to "3".
									int cpuCount = Cpu.getCount();
									choices = new String[cpuCount];
									for (int i = 0; i < cpuCount; i++)
										choices[i] = String.valueOf(i);
									arrayId = -1;
								}
								else
								{
									choices = null;
									arrayId = -1;
								}
							}
							else if (code == 458)
							{
								arrayId = 52;
								choices = null;
							}
							else if (code == 903 && option == 1)
							{
								arrayId = 23;
								choices = null;
							}
							else if (code == 59)
							{
								arrayId = 26;
								choices = null;
							}
							else if (code == 456)
							{
								arrayId = 88;
								choices = null;
							}
							else if (code == 556)
							{
								arrayId = 24;
								choices = null;
							}
							else if (code == 599)
							{
								arrayId = 36;
								choices = null;
							}
							else if (code == 559 && option == 2 || code == 445 && option == 3 || code == 171 && option == 3
									|| code == 172 && option == 4)
							{
								arrayId = 64;
								choices = null;
							}
							else if (code == 47 && option == 1)
							{
								choices = Scene.getDisplayLabels(resources);
								arrayId = -1;
							}
							else if (code == 47 && option == 4)
							{
								choices = Scene.getAnimationLabels(resources);
								arrayId = -1;
							}
							else if (code == 48 && option == 1)
							{
								choices = Scene.getAnimationLabels(resources);
								arrayId = -1;
							}
							else if (code == 192 && option == 2)
							{
								arrayId = 64;
								choices = null;
							}
							else if (code == 192 && option == 0)
							{
								arrayId = 61;
								choices = null;
							}
							else if (code == 195 && option == 2)
							{
								choices = BaseElement.getTestLabels(resources);
								arrayId = -1;
							}
							else if (code == 194 && option == 1)
							{
								choices = Scene.getTestLabels(resources);
								arrayId = -1;
							}
							else if (code == 457)
							{
								arrayId = 61;
								choices = null;
							}
							else if (code == 341)
							{
								choices = NetTest.getLabels(resources);
								arrayId = -1;
							}
							else if (code == 342)
							{
								choices = FileTest.getLabels(resources);
								arrayId = -1;
							}
							else if (code == 343)
							{
								choices = MediaTest.getLabels(resources);
								arrayId = -1;
							}
							else if (code == 344)
							{
								choices = AppTest.getLabels(resources);
								arrayId = -1;
							}
							else if (code == 349)
							{
								choices = SystemTest.getLabels(resources);
								arrayId = -1;
							}
							else if (code == 345)
							{
								choices = VariableTest.getLabels(resources);
								arrayId = -1;
							}
							else if (code == 346)
							{
								choices = PhoneTest.getLabels(resources);
								arrayId = -1;
							}
							else if (code == 347)
							{
								choices = TaskerTest.getLabels(resources);
								arrayId = -1;
							}
							else if (code == 348)
							{
								choices = DisplayTest.getLabels(resources);
								arrayId = -1;
							}
							else if (code == 595 && option == 2)
							{
								arrayId = 22;
								choices = null;
							}
							else if (code == 426)
							{
								arrayId = 69;
								choices = null;
							}
							else if (code == 427)
							{
								arrayId = 34;
								choices = null;
							}
							else if (code == 909)
							{
								arrayId = 55;
								choices = null;
							}
							else if (code == 512)
							{
								arrayId = 86;
								choices = null;
							}
							else if (code == 596)
							{
								arrayId = 12;
								choices = null;
							}
							else if (code == 119 && option == 0)
							{
								arrayId = 1;
								choices = null;
							}
							else
							{
								choices = null;
								arrayId = -1;
							}
						}
					}
				}
			}
			// Reached only by cases that didn't return early; choices already built above take
			// priority over arrayId.
			if (choices == null)
			{
				if (arrayId != -1)
				{
					if (arrayId != 47)
						choices = ResourceArrays.getStringArray(resources, arrayId);
					else
						choices = ResourceArrays.getStringArray(resources, arrayId);
				}
				else
					choices = null;
			}
		}
		return choices;
	}

	/**
	 * Counts entries of groupCodeList, not of actionSpecs: 23 group codes give 22.
	 */
	public static int getActionCount() { return(groupCodeList.size() - 1); }

	public static int mapNetworkType(int which)
	{
		// 3 gives 0, 2 gives 1, 4 gives 3 and every other value 2; the starting 3 is always
		// overwritten by the switch.
		int v = 3;
		switch (which)
		{
		case 3: v = 0; break;
		case 2: v = 1; break;
		case 4: v = 3; break;
		default: v = 2; break;
		}

		return v;
	}

	public static int getOptionResId(int actionCode, int optionNum)
	{
		// This and the other option getters below parse the argument spec string through IntPair,
		// so they share getOptionValue's failure on unknown codes.
		return IntPair.getResId(getOptionValue(actionCode, optionNum));
	}

	public static int getCodeByName(String action)
	{
		int result = -1;
		if (action != null)
		{
			// Searches built-in names first, which needs loadActionNames, then plugin names; -1
			// when neither knows the name or it is null. A built-in name wins over a plugin of the
			// same name.
			int index = StringUtils.indexOf(action, actionNames);
			if (index != -1)
				result = actionSpecs[index].code;
			else if (PluginRegistry.hasName(PluginType.Action, action))
				result = PluginRegistry.getCode(PluginType.Action, action);
		}

		return result;
	}

	public static void loadActionSpecs(Context context)
	{
		// Sorts the group order with CategorySorter, passing 130, 140 and the label map, then each
		// group's code list with ActionCodeComparator. Index-based lookups such as getCodeAt and
		// getActionCodeAt see the new order afterwards; actionCodeList keeps table order.
		CategorySorter.sort(context, 130, 140, groupCodeList, labelResIds);

		for (List list : (Collection<List>) codesByGroup.values())
		{
			Collections.sort(list, new ActionCodeComparator());
		}
	}

	public static boolean isMessageAction(Action action, int code) 
	{ 
		// The first argument must be of type 1 with option name "m", as read from the spec of
		// action.getCode().
		return(action.getNumArgs() > 0 && action.getArgType(0) == 1 && getOptionName(action.getCode(), 0).equals("m"));
	}

	public static int indexOfCategory(String category)
	{
		return StringUtils.indexOf(category, categoryNames);
	}

	public static boolean containsCode(int code) { return(codeIndexMap.containsKey(code)); }

	public static boolean isOptionOptional(int code, int i)
	{
		return IntPair.isOptional(getOptionValue(code, i));
	}

	public static boolean canWriteSms(Context context)
	{
		// Below SDK 19 this is always true; from 19 on, either the WRITE_SMS permission or the
		// write_sms app op allowing it is enough.
		return StringUtils.getSdkVersion() < 19 || StringUtils.hasPermission(context, "android.permission.WRITE_SMS") || StringUtils.appOpAllowed(context, "android:write_sms");
	}

	public static int[] getRestrictedCodes()
	{
		// Returns a fresh array on each call; initUnavailable marks all four codes from SDK 17 on.
		return new int[] { 820, 427, 333, 323 };
	}

	/**
	 * Throws NullPointerException for an unknown code below 1000, since getActionSpec returns
	 * null; every plugin code gives pluginSpec's group.
	 */
	public static int getGroupCode(int code) { return (getActionSpec(code).groupCode); }

	public static Intent settingsIntent(String className)
	{
		// Explicit component in the settings package, used where settingIntentActions holds a
		// class name instead of an intent action.
		Intent i = new Intent();
		i.setComponent(new ComponentName("com.android.settings", className));
		return i;
	}

	/**
	 * Fixed scene group names built as "Scene Group " plus the template name, e.g. "Scene Group
	 * Menu".
	 */
	public static String getSceneMenuGroup() { return new StringBuilder("Scene Group ").append("Menu").toString(); }

	public static String getOptionName(int actionCode, int optionNum)
	{
		return IntPair.getName(getOptionValue(actionCode, optionNum));
	}

	// toggles GPS via broadcast and checks whether the provider state changed
	private static boolean testGpsToggle(Context context)
	{
		// Reads whether the gps provider is on, sends the toggle broadcast, waits one second and
		// reads again; a changed state means toggling works. The broadcast is sent a second time
		// whatever the result, to flip the provider back. Without a location service it returns
		// false at once; otherwise it blocks the caller for at least a second.
		LocationManager manager = (LocationManager) ServiceLocator.getService(context, "location", "ActionSpecs", "testGPS");
		Intent intent = StringUtils.gpsToggleIntent();
		intent.setData(Uri.parse("3"));
		boolean result;
		if (manager != null)
		{
			boolean wasEnabled = Locations.isProviderEnabled(manager, "gps");
			try
			{
				context.sendBroadcast(intent);
			}
			catch (Exception e)
			{
				Logger.log("ActionSpecs", "testGPS", (Throwable) e);
			}
			try
			{
				Thread.sleep(1000L);
			}
			catch (InterruptedException e)
			{
				Logger.log("ActionSpecs", "testGPS", e);
			}
			if (wasEnabled != Locations.isProviderEnabled(manager, "gps"))
			{
				Logger.log("ActionSpecs", "value changed, we can toggle GPS");
				result = true;
			}
			else
				result = false;
			try
			{
				context.sendBroadcast(intent);
			}
			catch (Exception e)
			{
				Logger.log("ActionSpecs", "testGPS", (Throwable) e);
			}
		}
		else
			result = false;
		return result;
	}

	public static int getStreamType(int code)
	{
		// -1 for any code that is not a volume action in streamTypes.
		return streamTypes.containsKey(code) ? (Integer) streamTypes.get(code) : -1;
	}

	public static int getOptionCount(int actionCode, int optionNum)
	{
		return IntPair.getCount(getOptionValue(actionCode, optionNum));
	}

	public static String getPopupSceneGroup() { return new StringBuilder("Scene Group ").append("Popup").toString(); }

	public static boolean isPluginName(String name)
	{
		// A prefix test against the form pluginName builds, so "Plugin42" passes, as does any
		// other name starting with "Plugin".
		return name.startsWith("Plugin");
	}

	public static int getOptionMax(int actionCode, int optionNum)
	{
		return IntPair.getMax(getOptionValue(actionCode, optionNum));
	}

	public static int getOptionMin(int actionCode, int optionNum)
	{
		return IntPair.getMin(getOptionValue(actionCode, optionNum));
	}

	public static String getHtmlPopupSceneGroup() { return new StringBuilder("Scene Group ").append("HTML Popup").toString(); }

	/**
	 * Like the other spec pass-throughs here, throws NullPointerException for an unknown code
	 * below 1000.
	 */
	public static boolean isAutoPrompt(int code) { return (getActionSpec(code).isAutoPrompt()); }

	public static boolean isTemplateAction(String type)
	{
		// Matches six of the template names getGroupName returns.
		return(type.equals("Menu") || 
				type.equals("Popup") || 
				type.equals("HTML Popup") || 
				type.equals("Variable Query") || 
				type.equals("Enter Key") || 
				type.equals("Popup Task Buttons"));
	}

	public static String getPopupTaskButtonsSceneGroup() { return new StringBuilder("Scene Group ").append("Popup Task Buttons").toString(); }

	public static List findActionNames(String filter)
	{
		// Matches built-in names first, then adds matching plugin names and merges plugin names
		// into the same list; needs loadActionNames.
		List result = StringUtils.findMatches(actionNames, filter);
		PluginRegistry.addMatchingNames(PluginType.Action, filter, result);
		PluginRegistry.mergeNames(PluginType.Action, result);
		return result;
	}

	public static boolean getVisible(int code) { return (getActionSpec(code).isVisible()); }

	public static boolean isOptionTrue(int code, int optionNum)
	{
		// Exact, case-sensitive comparison of the argument spec string with "true".
		return getOptionValue(code, optionNum).equals("true");
	}

	public static int getOptionSubtype(int actionCode, int optionNum)
	{
		return IntPair.getSubtype(getOptionValue(actionCode, optionNum));
	}

	public static String getEnterKeySceneGroup() { return new StringBuilder("Scene Group ").append("Enter Key").toString(); }

	public static boolean isSecure(int code)
	{
		// Returns the spec's isSetting flag, the same flag the static block used to split the
		// per-group option lists.
		return getActionSpec(code).isSetting();
	}

	public static int getOptionFlag(int code, int optionNum)
	{
		return getActionSpec(code).getArgType(optionNum);
	}

	public static String getVariableQuerySceneGroup() { return new StringBuilder("Scene Group ").append("Variable Query").toString(); }

	/**
	 * Codes of 1000 or more map to the shared pluginSpec without asking the registry whether the
	 * plugin exists; lower codes, negatives included, are looked up by index, and an unknown one
	 * is logged and gives null.
	 */
	public static ActionSpec getActionSpec(int code)
	{
		ActionSpec result;

		if (code < 1000) 
		{
			int index = indexOfCode(code); 
			if (index < 0)
			{
				Logger.error("ActionSpecs", "getActionSpecByCode: unknown code: " + code);
				result = null;
			}
			else
				result = actionSpecs[index];
		}
		else
		{
			result = pluginSpec;
		}

		return result;
	}

	public static int getGroupSize(int groupIndex, int unused)
	{
		// Group 100 reports the plugin count rather than the size of its table list.
		int groupCode = (Integer) groupCodeList.get(groupIndex);
		return groupCode == 100 ? PluginRegistry.getCount(PluginType.Action) : ((List) codesByGroup.get(groupCode)).size();
	}

	public static String getLockSceneGroup() { return new StringBuilder("Scene Group ").append("Lock").toString(); }

	public static String getSettingKey(int code)
	{
		// null for any code not among the ten keys in settingKeys.
		return (String) settingKeys.get(code);
	}

	public static String getOptionUnit(int code, int optionNum)
	{
		// 156 option 2 gives "ms" and 543 option 0 gives "s"; 171 option 1 gives "ms" and 171
		// option 2 "%"; 172 options 2 and 3 give "%"; all else null.
		String unit = null;

		if (code == 156 && optionNum == 2)
			unit = "ms";
		else if (code == 543 && optionNum == 0)
			unit = "s";
		else
		{
			if (code == 171)
			{
				if (optionNum == 1)
					return "ms";
				if (optionNum != 2)
					return unit;
			}
			else if (code != 172 || optionNum != 3 && optionNum != 2)
				return unit;
			unit = "%";
		}

		return unit;
	}

	public static List getSortedActionNames()
	{
		// Skips names of group 140 specs, relying on actionNames being parallel to actionSpecs,
		// then sorts by String natural order, so uppercase letters sort before lowercase.
		List result = new ArrayList<>();

		int i = 0;
		for (String name : actionNames)
		{
			if (actionSpecs[i].groupCode != 140)
				result.add(name);
			i++;
		}
		Collections.sort(result);

		return result;
	}

	public static boolean isRemoved(int code)
	{
		// Group 140 is the removed group; getActionName prefixes such names with "[REMOVED] ".
		return(getGroupCode(code) == 140);
	}

	public static int getArgCount(int code)
	{
		return getActionSpec(code).getNumArgs();
	}

	public static int getOptionScale(int code, int optionNum)
	{
		// 100 for options 0 and 1 of 171 and option 1 of 172; 1 for everything else.
		int scale = 1;

		if (code == 171)
		{
			if (optionNum == 1 || optionNum == 0)
				scale = 100;
		}
		else if (code == 172 && optionNum == 1)
			scale = 100;
		return scale;
	}

	public static List getSceneElementCodes()
	{
		// Returns the live group 125 list, so changes to it change the group itself.
		return (List) codesByGroup.get(125);
	}

	/**
	 * Position-based, so the result depends on loadActionSpecs having sorted groupCodeList.
	 */
	public static int getCodeAt(int index) { return (Integer) groupCodeList.get(index); }

	public static boolean isCompatible(int code, int option)
	{
		// True for a fixed set of code and option pairs, for any template scene argument and for
		// option 3 of any plugin code; otherwise true whenever getOptionCount is at most 1000.
		// That last test reads the spec, so it throws for an unknown code below 1000.
		return(code == 172 && option == 1 || code == 171 && (option == 0 || option == 1) || isPluginCode(code) && option == 3
				|| code == 65 && option == 3 || code == 543 && option == 0 || isSceneArg(code, option)
				|| code == 58 && option == 5 || code == 57 && option == 5 || getOptionCount(code, option) <= 1000);
	}

	public static int indexOfCodeInList(int code)
	{
		// Position of a group code in groupCodeList, or -1; reflects the sorted order after
		// loadActionSpecs.
		return groupCodeList.indexOf(code);
	}

	public static boolean isOptionValid(int value, int option)
	{
		// Option 1 accepts only 0 and option 2 only 1; every other option accepts any value.
		boolean result = true;

		if (option == 1)
		{
			if (value != 0)
				result = false;
		}
		else if (option == 2 && value != 1)
			result = false;

		return result;
	}

	public static boolean isExperimental(int code) { return(getActionSpec(code).isExperimental()); }

	public static boolean isHiddenOption(int code, int which)
	{
		// The first argument of setting actions is hidden except for 323, as are option 2 of 65
		// and option 5 of 57 and 58.
		return code != 323 && getActionSpec(code).isSetting() && which == 0 || code == 65 && which == 2 || code == 58 && which == 5 || code == 57 && which == 5;
	}

	public static int getTimeout(int code, int optionNum)
	{
		// 60 only for action 65, option 2; 17 otherwise.
		return code == 65 && optionNum == 2 ? 60 : 17;
	}

	public static String getActionHelpName(int code)
	{
		return getActionSpec(code).getHelpName();
	}

	public static boolean isPluginCode(int code) { return (code >= 1000); }

	public static boolean isSceneArg(int code, int option)
	{
		// For codes without a template argument the index is -1, so only option -1 matches there.
		return getSceneArgIndex(code) == option;
	}

	public static String getActionName(int code)
	{
		// Unknown built-in codes give "[UNKNOWN]" and group 140 names get a "[REMOVED] " prefix;
		// plugin names come from the registry. Reads actionNames, so loadActionNames must have
		// run.
		String result;

		if (code < 1000)
		{
			int i = indexOfCode(code);
			if (i == -1)
				result = "[UNKNOWN]";
			else
			{
				result = actionNames[i];
				if (isRemoved(code)) 
					result = "[REMOVED] " + result;
			}
		}
		else
		{
			result = PluginRegistry.getName(PluginType.Action, code);
		}

		return result;
	}

	public static String[] getRequiredActions(int code, int option) 
	{ 
		// Action 551 accepts either menu template name; any other code gets a one-element array
		// that holds null when the argument isn't a template argument.
		return code == 551 ? new String[] { SceneTemplates.iconGridMenuName(), SceneTemplates.standardMenuName() } : new String[] { getGroupName(code, option) };
	}

	public static int getGroupIcon(int groupCode)
	{
		// -1 for a group code with no icon attribute.
		return iconAttrIds.containsKey(groupCode) ? (Integer) iconAttrIds.get(groupCode) : -1;
	}

	// name of the template scene used by the given argument, if any
	public static String getGroupName(int code, int option)
	{
		// Returns null for any other code or argument; applyActionLayout calls equals on the
		// result, so it must only receive template pairs.
		switch (code)
		{
		case 15:
			if (option == 6)
				return "Lock";
			break;
		case 436:
			if (option == 4)
				return "Enter Key";
			break;
		case 550:
			if (option == 3)
				return "Popup";
			break;
		case 551:
			if (option == 2)
				return "Menu";
			break;
		case 552:
			if (option == 6)
				return "Popup Task Buttons";
			break;
		case 595:
			if (option == 5)
				return "Variable Query";
			break;
		case 941:
			if (option == 1)
				return "HTML Popup";
			break;
		default:
			break;
		}
		return null;
	}

	public static String getCategory(int which)
	{
		// Direct index: 0 gives null and an index past the end throws
		// ArrayIndexOutOfBoundsException.
		return categoryNames[which];
	}

	private static String getOptionValue(int actionCode, int optionNum)
	{
		// Shared path for the option getters above; throws NullPointerException for an unknown
		// code below 1000.
		return getActionSpec(actionCode).getArgSpec(optionNum);
	}

	public static int getMaskValue(int which)
	{
		// Direct index into colourValues with no bounds check.
		return colourValues[which];
	}

	public static int getBitMask(int which)
	{
		// Index 0 gives 4, 1 gives 2 and 2 gives 1; the array is rebuilt on each call.
		int bitMasks[] = {
			0x01 << 2,
			0x01 << 1,
			0x01 << 0,
		};
		return bitMasks[which];
	}

	public static boolean getBlocked(int code)
	{
		// True only for the three codes in scriptActionCodes.
		return (StringUtils.indexOf(code, scriptActionCodes) != -1);
	}

	public static synchronized boolean isAvailable(int code)
	{
		// Before initUnavailable has run, every code counts as available.
		return unavailableCodes == null || !unavailableCodes.contains(code);
	}

	// unique name, used e.g. for grouping and cleaning up
	public static String getShellName(int id)
	{
		// Id 7 gives "Shell7".
		return ("Shell" + id);
	}

	public static String getJsiName(int id)
	{
		// Same pattern with a JSI prefix: id 7 gives "JSI7".
		return ("JSI" + id);
	}
}
