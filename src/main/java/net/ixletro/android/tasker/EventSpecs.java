/*
 * Holds a static table of built-in event descriptions and answers lookups on it by event code, by
 * category and by display name, alongside a registry of plugin events. Class initialisation builds
 * the shared indexes (a code-to-spec map, a flat code list and per-category code lists) from that
 * table, so the table must already exist when the indexing block runs. Callers then load localised
 * names with loadEventNames, may reorder categories and their events with sortEventLists, and keep
 * a set of device-unavailable codes current with updateDisabledCodes. The same data is also
 * written out as XML descriptions through the appendXml methods.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.hardware.Sensor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Every member is static; any code at or above 10000 is treated as a plugin event and answered
 * from pluginSpec and PluginRegistry rather than from the built-in table.
 */
public final class EventSpecs
{
	// view class name -> view type
	private static Map viewTypes = new HashMap();
	/**
	 * Keys are exact class names, so a subclass or any other view class is not matched and falls
	 * back to 99 in getViewType.
	 */
	static
	{
		viewTypes.put("android.widget.ImageButton", 2);
		viewTypes.put("android.widget.ImageView", 2);
		viewTypes.put("android.widget.ToggleButton", 3);
		viewTypes.put("android.widget.CompoundButton", 3);
		viewTypes.put("android.widget.CheckBox", 4);
		viewTypes.put("android.widget.Button", 1);
		viewTypes.put("android.widget.TextView", 5);
		viewTypes.put("com.android.launcher2.BubbleTextView", 6);
	}
	
	/**
	 * A null or unlisted name yields 99. For example "android.widget.Button" gives 1, while
	 * "android.widget.Switch" gives 99 because only exact keys count.
	 */
	public static int getViewType(String viewClass)
	{
		return (viewClass != null && viewTypes.containsKey(viewClass) ? (Integer) viewTypes.get(viewClass) : 99);
	}
	
	// shared by all plugin events
	private static final EventSpec pluginSpec =
		new EventSpec	(10000, -1, 75, "plugin", null, null, false, false,
			5, 568, "", 0,
			1, 124, "", 0,
			1, 1257, "", 0);

	// codes of events which can't be used on this device
	private static Set disabledCodes = null;
	
	/**
	 * Takes the same class monitor that the static synchronized updateDisabledCodes holds, so it
	 * never sees the set while it is being rebuilt. Before the first rebuild the set is null and
	 * every code counts as enabled.
	 */
	public static boolean isCodeEnabled(int code)
	{
		synchronized(EventSpecs.class)
		{
			return (disabledCodes == null || !disabledCodes.contains(code));
		}
	}
	
	/**
	 * Entries are keyed by their first value, the event code, and grouped by their third, a
	 * category key that must also be a key of categoryNames. The order here fixes the order of
	 * eventNames, allCodes and the unsorted category lists. Several entries share one intent
	 * action, such as 203, 205 and 206, or 2, 4 and 6, and they are told apart only by their
	 * codes.
	 */
	private static final EventSpec[] eventSpecs =
	{
			new EventSpec	(203, 315, 80, "battery_changed",
					"android.intent.action.BATTERY_CHANGED", null, true, false),
			
			new EventSpec	(205, 1168, 80, null,
					"android.intent.action.BATTERY_CHANGED", null, true, false),

			new EventSpec	(206, 1123, 80, null,
					"android.intent.action.BATTERY_CHANGED", null, true, false),
			
			new EventSpec	(305, 971, 10, "alarm", null, null, true, true,
					1, 764, "t", 0),
			
			new EventSpec	(306, 1170, 10, "alarm_done", null, null, true, true),

			new EventSpec	(300, 1913, 10, null, "android.intent.action.DATE_CHANGED", null, true, true),

			new EventSpec	(302, 1331, 10, "date_set", "android.intent.action.TIME_SET", null, true, false),

			new EventSpec	(304, 436, 10, null, "android.intent.action.TIMEZONE_CHANGED", null, true, false),
			
			new EventSpec	(210, 1299, 20, null, "android.intent.action.SCREEN_OFF", null, true, false),

			new EventSpec	(208, 1202, 20, "screen_on", "android.intent.action.SCREEN_ON", null, true, false),

			new EventSpec	(1000, 1324, 20,
					"user_present", "android.intent.action.USER_PRESENT", null, true, false),
			
			new EventSpec(230, 1349, 30, "file", null, null, false, false,
					1, 1385, "f", 0),

			new EventSpec(224, 1880, 30, "file", null, null, false, false,
					1, 1385, "f", 0),

			new EventSpec(228, 1386, 30, "file", null, null, false, false,
					1, 1385, "f", 0),

			new EventSpec(222, 1456, 30, "file", null, null, false, false,
					1, 1385, "f", 0),

			new EventSpec(220, 301, 30, "file", null, null, false, false,
					1, 1385, "f", 0),

			new EventSpec(226, 958, 30, "file", null, null, false, false,
					1, 1385, "f", 0),
				
			new EventSpec(3000, 844, 50,
					"accelerometer_gesture", null, null, false, false,
					1, 1257, "", 0,
					1, 705, "acc", 0),
			new EventSpec(3001, 1336, 50,
					"shake", null, null, false, false,
					0, 1766, "", 0,
					0, 1761, "", 0,
					0, 1575, "", 0
					),
			
			new EventSpec(309, 1481, 50,
					"steps", null, null, false, false,
					0, 1863, "1:999999:1", 0
					),

			new EventSpec	(2003, 431, 70, "missed_call",
				"net.ixletro.android.tasker.MCALLMYUM",
				null, true, false,
				1, 1835, "p", 1),
					
			new EventSpec	(4, 1093, 70, "phone_idle",
				"android.intent.action.PHONE_STATE",
				null, true, false),

			new EventSpec	(2, 1444, 70, "phone_offhook",
				"android.intent.action.PHONE_STATE", null, true, false),

			new EventSpec	(6, 578, 70, "phone_ringing",
				"android.intent.action.PHONE_STATE",
				null, true, false,
				1, 1835, "p", 1),

			new EventSpec	(8, 1610, 70, "received_data_sms",
				"android.intent.action.DATA_SMS_RECEIVED",
				"sms", true, false,
				1, 956, "sms", 1,
				0, 1411, "0:65535:?", 1,
				1, 1614, "t:3", 0),
			 			
		new EventSpec(7, 572, 70, "received_sms", "net.ixletro.android.tasker.SMSUM", null, false, false,
				0, 973, "", 0,
				1, 956, "sms", 1,
				1, 1630, "t", 0
			),
		
		new EventSpec(2010, 533, 70,
			"sms_failure", null, null, false, false,
				1, 1084, "sms", 1
			),
		
		new EventSpec(2005, 1064, 70, "sms_success", null, null, false, false,
				1, 1084, "sms", 1
			),

			new EventSpec	(215, 355, 40, "camera_button",
				"android.intent.action.CAMERA_BUTTON", null, true, true), 

			new EventSpec	(216, 1709, 40, "button_search_long",
				"android.intent.action.SEARCH_LONG_PRESS", null, true, false),

			new EventSpec(134, 452, 40, "media_mounted", "android.intent.action.MEDIA_MOUNTED",
				"file", true, false,
				1, 1843, "t", 0,
				0, 1180, "", 0
				),
			
			new EventSpec(136, 1026, 40, "media_removed", "android.intent.action.MEDIA_REMOVED", "file", true, false),

			new EventSpec(135, 1328, 40, "media_unmounted", "android.intent.action.MEDIA_UNMOUNTED",
					"file", true, false),

			new EventSpec(599, 2029, 90, "intent_received", null,
				null, true, true,
				1, 1355, "t:1:?", 0,
				0, 1021, "", 0,
				0, 1021, "", 0,
				1, 1496, "t:1:?", 0,
				1, 1936, "mime:1:?", 0
				),

			new EventSpec(411, 1227, 90, "boot_completed",
					"android.intent.action.BOOT_COMPLETED", null, false, true),

			new EventSpec(413, 974, 90, "shutdown", "android.intent.action.ACTION_SHUTDOWN", null, true, true),

			new EventSpec(422, 1868, 90, null,
					"android.intent.action.DEVICE_STORAGE_LOW", null, true, true),

			new EventSpec(429, 312, 90, null,
					"android.intent.action.LOCALE_CHANGED", null, true, false),

			new EventSpec(450, 2018, 90, "new_package",
					"android.intent.action.PACKAGE_ADDED",
					"package", true, false,
					1, 1257, "t", 0),

			new EventSpec(451, 954, 90, "package_removed",
					"android.intent.action.PACKAGE_REMOVED",
					"package", true, false,
					1, 1257, "t", 0),
				
			new EventSpec(453, 580, 90, "package_updated",
				"android.intent.action.PACKAGE_ADDED",
				"package", true, false,
				1, 1257, "t", 0),
			
			new EventSpec(307, 188, 95, "monitor_start", null, null, false, false), 
				
			new EventSpec(303, 1360, 95, "timer_change",
				"net.ixletro.android.tasker.TIMERY",
				null, true, false,
				1, 1701, "m", 0,
				0, 973, "", 0),

			new EventSpec(460, 89, 90, null,
					"android.intent.action.WALLPAPER_CHANGED", null, true, false),
			
			new EventSpec	(3060, 607, 100,
							"variable_cleared", null, null, false, false,
							1, 248, "var", 0,
							3, 414, "", 0),

			new EventSpec	(3050, 209, 100,
							"variable_set", null, null, false, false,
							1, 248, "var", 0,
							1, 1952, "t", 0,
							3, 414, "", 0),
			
			new EventSpec(462, 463, 105,
					"button_view_clicked",
					"net.ixletro.android.tasker.ACCESSY",
					null, true, false,
					1, 764, "t", 0,
					0, 561, "", 0,
					0, 1932, "", 0,
					0, 741, "", 0
					),
			
			new EventSpec(201, 246, 105, "assist", null, null, true, false,
				2, 548, "", 0
				),

			new EventSpec(3071, 1941, 105, "zoom_click",
					"net.ixletro.android.zoom.ACTION_CLICK", "widget", true, false,
					1, 1241, "t", 0,
					1, 1889, "t", 0
					),
			
			new EventSpec(463, 1595, 105, "new_window",
				"net.ixletro.android.tasker.NWINNY",
				null, true, false,
				1, 764, "t", 0,
				0, 148, "", 0
				),
				
			new EventSpec(461, 1837, 105, "new_notification",
					"net.ixletro.android.tasker.NNORUM",
					null, true, false,
					2, 207, "", 0,
					1, 1869, "t", 0
					),
			
			new EventSpec(2000, 1007, 105, "notification_clicked",
					"net.ixletro.android.tasker.NOTORUM",
					null, false, false,
					2, 207, "", 0,
					1, 1869, "t", 0
					),
					
			new EventSpec(2050, 1787, 90, "quick_setting_clicked",
					"net.ixletro.android.tasker.QSORUM",
					null, false, false,
					1, 764, "t", 0
					),

			new EventSpec	(425, R.string.en_email_received, 110,
				"received_email",
				null,
				"email", true, true,
				1, 156, "t", 1,
				1, 839, "t", 0,
				1, 1305, "t", 1
				),					

			new EventSpec(446, R.string.en_gentlealarm, 110, "gentle_alarm",
				null,
				null, true, false,
				0, 1592, "", 0,
				1, 1257, "t", 0,
				1, 715, "t", 0,
				1, 1924, "t", 0,
				0, 973, "", 0				
				),
							
			new EventSpec(428, R.string.en_kaloer_clock, 110, "kaloer_clock", null,
				null, true, false,
				0, 1592, "", 0,
				1, 1257, "t", 0
					),

			new EventSpec(448, R.string.en_notifymyandroid, 110, "notifymyandroid",
					"com.usk.app.notifymyandroid.NEW_NOTIFICATION", null, true, false,
				1, 548, "t", 0,
				1, 1592, "t", 0,
				1, 1616, "t", 0,
				1, 963, "t", 0),
			
			new EventSpec	(444, R.string.en_pomodroido, 110, "pomodroido", null, null, true, false,
					0, 1592, "", 0),
				
			new EventSpec(445, R.string.en_radardroid, 110, "radardroid", null, null, true, false,
					0, 1592, "", 0),

			new EventSpec(447, R.string.en_redditnotify, 110, "redditnotify", null,
				null, true, false,
				0, 1592, "", 0,
				0, 1863, "", 0,
				1, 715, "t", 0
				),
				
			new EventSpec(424, R.string.en_screebl, 110, "screebl",
				ScreebPackages.ACTION, null, true, false,
					0, 991, "", 0),
				
			new EventSpec(426, R.string.en_widgetlocker, 110, "widgetlocker", null,
				null, true, false,
				0, 1592, "", 0
				),
				
			new EventSpec	(427, R.string.en_openwatch, 110, "openwatch", null,
				null, true, false,
				0, 1592, "", 0)
			};

	// category code -> category name resource
	public static final Map categoryNames;

	/**
	 * Its keys form the full set of categories: the indexing block below creates one code list per
	 * key. Codes 75 and 999 have no built-in events, so their lists stay empty.
	 */
	static
	{
		categoryNames = new HashMap();
		categoryNames.put(10, 1101);
		categoryNames.put(20, 583);
		categoryNames.put(30, 930);
		categoryNames.put(40, 1392);
		categoryNames.put(50, 742);
		categoryNames.put(70, 952);
		categoryNames.put(75, 1276);
		categoryNames.put(80, 1655);
		categoryNames.put(90, 335);
		categoryNames.put(100, 1797);
		categoryNames.put(95, 1912);
		categoryNames.put(105, 257);
		categoryNames.put(110, 321);
		categoryNames.put(999, R.string.blank);
	}
		
	/**
	 * Category 999 has no icon here.
	 */
	private static final Map categoryIcons;
	
	static
	{
		categoryIcons = new HashMap();
		categoryIcons.put(20, R.attr.iconDisplay);
		categoryIcons.put(30, R.attr.iconDir);
		categoryIcons.put(40, R.attr.iconComputer);
		categoryIcons.put(50, R.attr.iconSensor);
		categoryIcons.put(70, R.attr.iconPhone);
		categoryIcons.put(75, R.attr.iconPlugin);
		categoryIcons.put(80, R.attr.iconBattery);
		categoryIcons.put(90, R.attr.iconAndroid);
		categoryIcons.put(95, R.attr.iconAction);
		categoryIcons.put(100, R.attr.iconVariable);
		categoryIcons.put(110, R.attr.iconThirdParty);
		categoryIcons.put(10, R.attr.iconContextTime);
		categoryIcons.put(105, R.attr.iconHandy);
	}
	
	/**
	 * The map value is unboxed directly, so the category must be one of the keys put below.
	 */
	public static int getCategoryIcon(int category)
	{
		return (Integer) categoryIcons.get(category);
	}

	/**
	 * allCodes keeps table order for the XML export, categoryCodes holds the category keys in
	 * display order, and codesByCategory maps each category key to its event codes.
	 */
	private  static List allCodes = new ArrayList();
	static private List categoryCodes = new ArrayList();
	private static Map specsByCode = new HashMap();
	private static Map codesByCategory = new HashMap();
	/**
	 * Stays null until loadEventNames fills it. Index i always names eventSpecs[i], and several
	 * lookups depend on that pairing.
	 */
	private static String[] eventNames = null;

	/**
	 * This block must come after both eventSpecs and categoryNames are initialised, because static
	 * initialisers run in source order.
	 */
	static
	{
		// Starts in HashMap key order. sortEventLists is what gives it a meaningful display order.
		for (Integer category : (Set<Integer>)categoryNames.keySet())
		{
			categoryCodes.add(category);
			codesByCategory.put(category, new ArrayList<Integer>());
		}
		
		for(int i = 0; i < eventSpecs.length; i++)
		{
			EventSpec es = eventSpecs[i];
			// A repeated code would replace the earlier spec in this map but would still appear
			// twice in allCodes and in its category list.
			specsByCode.put(es.code, es);
			allCodes.add(es.code);
			
			// A spec whose category is not a categoryNames key would get null here and make class
			// initialisation fail.
			List<Integer> codes = (List<Integer>)codesByCategory.get(es.category);
			codes.add(es.code);
		}
	}

	/**
	 * Plugin codes answer from the shared pluginSpec, so every plugin event reports the same
	 * argument layout.
	 */
	public static int getArgFlag(int code, int arg)
	{
		return getSpec(code).getArgFlag(arg);
	}

	/**
	 * Uses the categoryNames value as the resource key to look up the localised category title.
	 */
	public static String getCategoryName(Resources r, int category)
	{
		return ResourceArrays.getString(r, (Integer) categoryNames.get(category));
	}

	public static String getArgName(Resources r, int code, int arg)
	{
		return ResourceArrays.getString(r, getSpec(code).getArgNameRes(arg));
	}

	// codes of the events which are not user visible
	public static Set getHiddenCodes()
	{
		Set codes = new HashSet();
		for (Map.Entry entry : (Set<Map.Entry>) specsByCode.entrySet())
		{
			if (!((EventSpec) entry.getValue()).isUserVisible())
				codes.add(entry.getKey());
		}
		return codes;
	}

	/**
	 * Reports one fewer than categoryCodes holds, so whichever category sits last in the list is
	 * left out of the count.
	 */
	public static int getCategoryCount()
	{
		return categoryCodes.size() - 1;
	}

	/**
	 * Must run before getEventLabel, getEventCode, getEventsByName, getSortedEventNames or
	 * addFeatureEvents, all of which read eventNames. Calling it again replaces the array, for
	 * example after a locale change.
	 */
	public static void loadEventNames(Context context)
	{
		eventNames = new String[eventSpecs.length];
		for(int i = 0; i < eventSpecs.length; i++)
		{
			eventNames[i] = ResourceArrays.getString(context, eventSpecs[i].getLabelRes());
		}
	}
	
	public static void addFeatureEvents(Context context, FeatureSet featureSet, boolean showPrivacy, List eventsToLists)
	{
		// eventNames and eventSpecs are passed together as parallel arrays, so loadEventNames must
		// have run first.
		FeatureEventLoader.addFeatures(context, featureSet, FeatureType.FeatureEvent, eventNames, "eh", eventSpecs, showPrivacy, eventsToLists);
		
		PluginRegistry.addFeatures(context, featureSet, PluginType.Event, FeatureType.FeatureEventPlugin, eventsToLists);
	}
	
	public static int getCategoryCodeAt(int index)
	{
		int groupCode = (Integer) categoryCodes.get(index);
		return groupCode;
	}

	/**
	 * Optionality comes from the argument's data type string, not from its flag. isArgRequired and
	 * the XML export use a different rule.
	 */
	public static boolean isArgOptional(int code, int arg)
	{
		return ArgDataTypes.isOptional(getArgDataType(code, arg));
	}
	
	/**
	 * Built-in matches come from the localised eventNames, plugin events matching the filter are
	 * then added, and PluginRegistry merges the combined list in place.
	 */
	public static List getEventsByName(String filter)
	{
		List codes = StringUtils.findMatches(eventNames, filter);
		
		PluginRegistry.addMatchingNames(PluginType.Event, filter, codes);

		PluginRegistry.mergeNames(PluginType.Event, codes);
		return codes;
	}
	
	public static void sortEventLists(Context context)
	{
		// Reorders categoryCodes itself, so every index-based lookup (getCategoryCodeAt,
		// getArgTotal, getCodeAt, getCategoryIndex) returns different results before and after
		// this call.
		CategorySorter.sort(context, 110, 999, categoryCodes, categoryNames);

		// now the events within their categories
		for (List codes : (Collection<List>) codesByCategory.values())
		{
			// Sorts each category list in place. allCodes keeps table order, so the XML export is
			// not affected.
			Collections.sort(codes, new EventCodeComparator());
		}
	}

	/**
	 * Returns null when the argument has no fixed choices. For example, code 3001 arg 0 maps to
	 * array 28, arg 1 to 89, and arg 2 keeps the starting value 2. Code 599 arg 3 sets -1, so the
	 * method returns null.
	 */
	public static String[] getArgOptions(Resources r, int code, int arg)
	{
		String[] options = null;
		// The starting value survives only where no branch overwrites it, as for code 3001 arg 2.
		// Every unlisted code reaches the final else and becomes -1.
		int arrayResCode = 2;
		
		// Code 462 gets a list for every argument: arg 1 maps to 37, arg 2 to 48, and any other
		// index to 82.
		if (code == 462)
		{
			if (arg == 1)
				arrayResCode = 37;
			else if (arg == 2)
				arrayResCode = 48;
			else
				arrayResCode = 82;
		}
			
		else if (code == 303 && arg == 1)
		{
			// The options are computed at run time, and -1 stops the array lookup below from
			// replacing them.
			options = TimerOptions.getOptions(r);
			arrayResCode = -1;
		}
		
		else if (code == 599)
		{
			// Code 303 with any arg other than 1, and code 447 with any arg other than 0, skip
			// their branches and end in the final else with null.
			if (arg == 1 || arg == 2)
				arrayResCode = 35;
			else
				arrayResCode = -1;
		}
		
		else if (code == 463)
			arrayResCode = 66;
		
		else if (code == 424)
			arrayResCode = 19;
		
		else if (code == 426)
			arrayResCode = 56;

		else if (code == 446)
		{
			if (arg == 0)
				arrayResCode = 59;
			else
				arrayResCode = 76;
		}

		else if (code == 447 && arg == 0)
			arrayResCode = 18;

		else if (code == 444)
			arrayResCode = 63;

		else if (code == 445)
			arrayResCode = 63;
		
		else if (code == 427)
			arrayResCode = 8;
		
		else if (code == 428)
			arrayResCode = 29;
		
		else if (code == 7)
			arrayResCode = 13;
		
		else if (code == 3001)
		{
			// arg 2 keeps the default array
			if (arg == 0)
				arrayResCode = 28;
			else if (arg != 2)
				arrayResCode = 89;
		}

		else
			arrayResCode = -1;
		
		// -1 is the marker for "no resource array", whether options were already filled or none
		// exist.
		if (options == null && arrayResCode != -1)
			options = ResourceArrays.getStringArray(r, arrayResCode);

		return options;
	}
	
	/**
	 * Takes a position in categoryCodes, not a category key. The name notwithstanding, it returns
	 * how many events that category holds.
	 */
	public static int getArgTotal(int categoryIndex)
	{
		int requestedCategoryCode = (Integer) categoryCodes.get(categoryIndex);
		// Plugin events are never stored in codesByCategory, so category 75 is counted from
		// PluginRegistry.
		if (requestedCategoryCode == 75) 
			return PluginRegistry.getCount(PluginType.Event);
		
		List codesInCategory = (List) codesByCategory.get(requestedCategoryCode);
		return codesInCategory.size();
	}
	
	/**
	 * childIndex indexes either the registry's plugin list or the sorted built-in list, so it must
	 * be taken after any sortEventLists call.
	 */
	public static int getCodeAt(int categoryIndex, int childIndex)
	{
		int groupCode = (Integer) categoryCodes.get(categoryIndex);

		if (groupCode == 75)
		{
			return PluginRegistry.getCodeAt(PluginType.Event, childIndex);
		}
		else
		{
			List codes = (List)codesByCategory.get(groupCode);
			return (Integer)codes.get(childIndex);
		}
	}
	
	public static int getCategory(int code)
	{
		return getSpec(code).category;
	}
	
	/**
	 * Only built-in codes are keys of this map, so plugin codes always report false.
	 */
	public static boolean hasSpec(int code)
	{
		return (specsByCode.containsKey(code));
	}
	
	/**
	 * Returns null for a code below 10000 that has no table entry, and the many one-line helpers
	 * that call a method on the result depend on that not happening.
	 */
	public static EventSpec getSpec(int code)
	{
		return (isPluginCode(code) ? pluginSpec : (EventSpec)specsByCode.get(code));
	}	
	
	/**
	 * The cut-off matches pluginSpec's own code of 10000.
	 */
	public static boolean isPluginCode(int code)
	{
		return (code >= 10000);
	}
	
	public static String getSpecDescription(int code)
	{
		return getSpec(code).getDescription();
	}

	public static String getSpecName(int code)
	{
		return getSpec(code).getName();
	}
	
	public static int getArgCount(int code)
	{
		return getSpec(code).getArgCount();
	}
	
	/**
	 * Takes a category key and returns its current display position, or -1 if the key is unknown.
	 */
	public static int getCategoryIndex(int code)
	{
		return categoryCodes.indexOf(code);
	}
	
	public static boolean hasArguments(int code)
	{
		return (getSpec(code).hasArguments());
	}
	
	/**
	 * Built-in labels come from the localised eventNames at the spec's table index. Plugin labels
	 * come from PluginRegistry.
	 */
	public static String getEventLabel(int code)
	{
		String name = null;

		if (code < 10000)
		{
			// There is no break, so a repeated code would take the label of its last table entry.
			for(int i = 0; i < eventSpecs.length; i++)
			{
				if (eventSpecs[i].code == code)
					name = eventNames[i];
			}

			// Labels in category 999 get a visible prefix, which makes any event filed there
			// identifiable in saved profiles.
			if (getCategory(code) == 999)
				name = "[REMOVED] " + name;
		}
		else
		{
			name = PluginRegistry.getName(PluginType.Event, code);
		}

		return name;
	}
	
	/**
	 * For plugin codes this is the shared pluginSpec type string.
	 */
	public static String getArgDataType(int code, int arg)
	{
		return getSpec(code).getArgType(arg);
	}
	
	public static int getArgDataTypeCode(int code, int arg)
	{
		return ArgDataTypes.getCode(getArgDataType(code, arg));
	}

	/**
	 * Reads specsByCode directly instead of going through getSpec, so it works only for built-in
	 * codes.
	 */
	public static int getArgTypeFlags(int code, int arg)
	{
		return ArgDataTypes.getTypeFlags(((EventSpec) specsByCode.get(code)).getArgType(arg));
	}
	
	public static int getArgCategory(int code, int arg)
	{
		return ArgDataTypes.getCategory(((EventSpec) specsByCode.get(code)).getArgType(arg));
	}

	/**
	 * Event 3000 treats every argument as required. Other events require only arguments whose type
	 * string is "f", such as the single argument of the file events 220 to 230.
	 */
	public static boolean isArgRequired(int code, int arg)
	{
		return code == 3000 || getArgDataType(code, arg).equals("f");
	}

	public static boolean isEmailReceivedAction(String action)
	{
		return getEmailPackage(action) != null;
	}

	/**
	 * Matches against the same pattern getIntentActions builds for code 425. With a package "a.b",
	 * the action "a.b.intent.action.EMAIL_RECEIVED" returns "a.b", and an unmatched action returns
	 * null.
	 */
	public static String getEmailPackage(String action)
	{
		String ret = null;
		
		for (String pkg : EmailPackages.PACKAGES)
		{
			// A null action would throw here.
			if (action.equals(pkg + ".intent.action.EMAIL_RECEIVED"))
			{
				ret = pkg;
				break;
			}
		}
		
		return ret;
	}

	/**
	 * ALARM_DONE_ACTIONS is indexed by the position of the installed package in
	 * AlarmPackages.PACKAGES, so the two arrays must stay parallel. Returns null when no listed
	 * package is installed.
	 */
	public static Intent getAlarmIntent(PackageManager pm)
	{
		Intent intent = null;
		int alarmAppIndex = PackageUtils.anyInstalledIndex(pm, AlarmPackages.PACKAGES);
		if (alarmAppIndex != -1)
			intent = new Intent(AlarmPackages.ALARM_DONE_ACTIONS[alarmAppIndex]);
		return intent;
	}

	/**
	 * Returns 0 for events that need no such mask. Otherwise it returns 64 for 461, 32 for 463, 1
	 * for 2000, and for 462 a value chosen by its arg 2.
	 */
	public static int getEventFlags(EventInstance eventInstance)
	{
		int currentEventFlagMask = 1;
		
		int code = eventInstance.getCode();
		
		switch(code)
		{
			case 461:
				currentEventFlagMask = 64;
				break;

			case 462:
				// Filter 1 keeps the mask at 1, filter 2 gives 2, and any other value gives 3.
				int filter = eventInstance.getArg(2).getIntValue();
				if (filter != 1)
					currentEventFlagMask = (filter == 2) ? 2 : 3;
				break;

			case 463:
				currentEventFlagMask = 32;
				break;

			// Falls through with the starting mask of 1.
			case 2000:
				break;

			default:
				currentEventFlagMask = 0;
				break;
		}

		return currentEventFlagMask;
	}

	/**
	 * Returns -1 for a null or unknown name. A built-in name wins over a plugin of the same name
	 * because the registry is consulted only after eventNames fails.
	 */
	public static int getEventCode(String name)
	{
		int code = -1;
		if (name != null)
		{
			// The found index is valid in eventSpecs because eventNames is built in table order.
			int index = StringUtils.indexOf(name, eventNames);
			if (index != -1)
				code = eventSpecs[index].code;
			else if (PluginRegistry.hasName(PluginType.Event, name))
				code = PluginRegistry.getCode(PluginType.Event, name);
		}
		return code;
	}

	/**
	 * Most events listen for the single action in their spec. The cases listed pick actions from
	 * package tables, often indexed by the instance's arg 0, so that value must lie within the
	 * chosen array.
	 */
	public static String[] getIntentActions(EventInstance eventInstance)
	{
		int code = eventInstance.getCode();
		String[] intentActions;
		
		switch (code)
		{
			case 305:
				intentActions = AlarmPackages.ALARM_ACTIONS;
				break;
				
			case 306:
				intentActions = AlarmPackages.ALARM_DONE_ACTIONS;
				break;

			// Builds one action per known email package, in the same package order used by
			// getEmailPackage.
			case 425:
				int index = 0;
				intentActions = new String[EmailPackages.PACKAGES.length];
				for (String pkg : EmailPackages.PACKAGES)
					intentActions[index++] = pkg + ".intent.action.EMAIL_RECEIVED";
				break;

			case 426:
				intentActions = new String[] { WidgetLockerPackages.PACKAGES[eventInstance.getArg(0).getIntValue()] };
				break;
				
			case 427:
				intentActions = new String[] { OpenwatchPackages.PACKAGES[eventInstance.getArg(0).getIntValue()] };
				break;

			case 428:
				intentActions = new String[] { KaloerPackages.PACKAGES[eventInstance.getArg(0).getIntValue()] };
				break;

			case 444:
				intentActions = new String[] { PomodroidoPackages.PACKAGES[eventInstance.getArg(0).getIntValue()] };
				break;

			case 445:
				intentActions = new String[] { "com.ventel.android.radardroid.action.STATUS_CHANGED" };
				break;
							  
			case 446:
				intentActions = new String[] { GentleAlarmPackages.PACKAGES[eventInstance.getArg(0).getIntValue()] };
				break;
				
			case 447:
				intentActions = new String[] { RedditNotifyPackages.PACKAGES[eventInstance.getArg(0).getIntValue()] };
				break;

			case 448:
				intentActions = new String[] { "com.usk.app.notifymyandroid.NEW_NOTIFICATION" };
				break;
				
			// Requires a built-in code. A spec without its own action contributes a one-element
			// array holding whatever its getIntentAction returns.
			default:
				EventSpec es = (EventSpec) specsByCode.get(code);
				intentActions = new String[] { es.getIntentAction() };
				break;
		}
		
		return intentActions;
	}

	/**
	 * The same three codes are disabled by updateDisabledCodes when the accessibility service is
	 * off.
	 */
	public static boolean isAccessibilityEvent(int code)
	{
		return code == 461 || code == 463 || code == 462;
	}

	/**
	 * Returns null for every event that has no dedicated receiver.
	 */
	public static String getReceiverClass(int code)
	{
		String receiverClass = null;
		
		switch (code)
		{
			// The three phone-state events share one receiver, matching their shared PHONE_STATE
			// action.
			case 2:
			case 4:
			case 6:
				receiverClass = ReceiverStaticPhoneState.class.getName();
				break;

			case 2000:
				receiverClass = ReceiverStaticNotification.class.getName();
				break;

			default:
				break;
		}
		
		return receiverClass;
	}

	/**
	 * Plugin events are never user visible by this test, even though they are not in the
	 * getHiddenCodes result either.
	 */
	public static boolean isUserVisible(int code)
	{
		return (isPluginCode(code) ? false : getSpec(code).isUserVisible());
	}

	/**
	 * Mutates disabledCodes in place, so it expects updateDisabledCodes to have created the set.
	 * Each code is both added and removed here, so repeated calls track installs and uninstalls.
	 */
	public static void updateDisabledByPackages(PackageManager pm)
	{
		// Code 446 stays enabled if any one of the three package variants is installed at version
		// 75 or later.
		if (!PackageUtils.hasVersionAtLeast(pm, "com.mobitobi.android.gentlealarm", 75)
				&& !PackageUtils.hasVersionAtLeast(pm, "com.mobitobi.android.gentlealarmbeta", 75)
				&& !PackageUtils.hasVersionAtLeast(pm, "com.mobitobi.android.gentlealarmtrial", 75))
			disabledCodes.add(446);
		else
			disabledCodes.remove(446);

		// For these two events, any one installed package from the list is enough to enable the
		// event.
		updateDisabledForPackages(pm, EmailPackages.PACKAGES, 425);
		updateDisabledForPackages(pm, ScreebPackages.PACKAGES, 424);

		// each of these events needs its package installed
		String[] pkgs =
		{
				"net.ixletro.android.zoom",
				"com.teslacoilsw.widgetlocker",
				"net.artifix.pomodroido",
				"com.ventel.android.radardroid2",
				"com.smartmadsoft.openwatch",
				"org.kaloersoftware.kaloerclock",
				"com.gray101.redditnotify",
				"com.usk.app.notifymyandroid"
		};

		// Parallel to pkgs: codes[i] is enabled only while pkgs[i] is installed. Both arrays must
		// keep the same order and length.
		int[] codes =
		{
				3071,
				426,
				444,
				445,
				427,
				428,
				447,
				448
		};
  	
		// Walks both arrays by the same index, so adding a package without adding its code, or the
		// reverse, would pair the wrong event with the wrong package.
		for (int i = 0; i < pkgs.length; i++)
		{
			if (!PackageUtils.isInstalled(pm, pkgs[i]))
				disabledCodes.add(codes[i]);
			else
				disabledCodes.remove(codes[i]);
		}
	}

	private static void updateDisabledForPackages(PackageManager pm, String[] pkgs, int code)
	{
		if (PackageUtils.anyInstalled(pm, pkgs))
			disabledCodes.remove(code);
		else
			disabledCodes.add(code);
	}

	/**
	 * Does nothing once the set exists unless initialising is true. A rebuild always starts from
	 * an empty set, so codes that are now available are re-enabled.
	 */
	public static synchronized void updateDisabledCodes(Context context, boolean initialising)
	{
		if (disabledCodes == null || initialising)
		{
			// The new set is assigned before it is filled. This stays consistent because
			// isCodeEnabled reads it under the same class lock held here.
			disabledCodes = new HashSet<Integer>();

			int osVer = StringUtils.getSdkVersion();
			PackageManager pm = context.getPackageManager();
    	
			// Without a PackageManager every package-based check is skipped, so those events stay
			// enabled.
			if (pm != null)
			{
				boolean isAlarmInstalled = false;
				for (String pkg : AlarmPackages.PACKAGES)
				{
					if (PackageUtils.isInstalled(pm, pkg))
					{
						isAlarmInstalled = true;
						Logger.log("EventSpecs", "alarm package:" + pkg);
						break;
					}
				}
				if (!isAlarmInstalled)
				{
					Logger.log("EventSpecs", "no known alarm package found");
					disabledCodes.add(305);
					disabledCodes.add(306);
				}
    		
				// Runs after the alarm checks on the same set, which is why it must follow the
				// set's creation above.
				updateDisabledByPackages(pm);
    		
				if (!StringUtils.hasMessaging(pm))
				{
					disabledCodes.add(7);
				}
			}

			if (!FeatureChecks.isAvailable())
				disabledCodes.add(2050);
    		
			// SDK levels below 19 disable event 8 unconditionally.
			if (osVer < 19)
				disabledCodes.add(8);
    		
			if (!StringUtils.hasSensor(context, Sensor.TYPE_ACCELEROMETER))
			{
				disabledCodes.add(3000);
				disabledCodes.add(3001);
			}

			// Event 309 needs both SDK 19 or later and a step counter sensor.
			if (osVer < 19 || !StringUtils.hasSensor(context, Sensor.TYPE_STEP_COUNTER))
			{
				disabledCodes.add(309);
			}
    		
			// Disables every code that isAccessibilityEvent reports, keeping the two methods in
			// agreement.
			if (!MyAccessibilityService.isEnabled(context))
			{
				disabledCodes.add(461);
				disabledCodes.add(463);
				disabledCodes.add(462);
			}
		}
	}

	/**
	 * Drops category 999 events and sorts by natural string order. Each name is paired with
	 * eventSpecs by its running index, relying on the parallel arrays.
	 */
	public static List getSortedEventNames()
	{
		List els = new ArrayList();
		int index = 0;
		
		for (String name : eventNames)
		{
			if (eventSpecs[index].category != 999)
				els.add(name);
				
			index++;
		}
		
		Collections.sort(els);
		
		return els;
	}

	/**
	 * Writes one event element per built-in code in table order. Events with arguments get nested
	 * arg elements and a closing tag, and the rest are self-closed.
	 */
	public static void appendXmlSpecs(Resources r, StringBuilder builder)
	{
		for (Integer code : (List<Integer>) allCodes)
		{
			int argCount = getSpec(code).getArgCount();
			int category = getCategory(code);
			appendXmlSpecStart(builder, "event", code, getEventLabel(code), argCount, getCategoryName(r, category));
			if (argCount > 0)
			{
				builder.append(">");
				for (int arg = 0; arg < argCount; arg++)
				{
					int flag = getArgFlag(code, arg);
					String dataType = ArgDataTypes.getName(flag);
					String[] options;
					String contentType;
					// Flag 0 arguments are described by their choices when getArgOptions has any,
					// otherwise as "valueOrVariable". Any other flag uses its data type name as
					// the content type.
					if (flag == 0)
					{
						options = getArgOptions(r, code, arg);
						if (options != null)
							contentType = "option";
						else
							contentType = "valueOrVariable";
					}
					else
					{
						options = null;
						contentType = dataType;
					}
					String argName = getArgName(r, code, arg);
					// An argument is marked optional only when its flag is 1 and isArgRequired is
					// false, so every argument of event 3000 is written as not optional.
					appendXmlArg(builder, arg, argName, dataType, contentType, options,
							getArgFlag(code, arg) == 1 && !isArgRequired(code, arg), getSpec(code).getArgPrivacy(arg));
				}
				builder.append("\n</event>\n");
				continue;
			}
			// Reached only for events without arguments, since the branch above ends with
			// continue.
			builder.append("/>\n");
		}
	}

	/**
	 * Built-in codes come first in table order, followed by plugin codes in registry order. Each
	 * one produces a bare element such as <event code="203"/>.
	 */
	public static void appendXmlCodes(StringBuilder builder)
	{
		List codes = new ArrayList();
		codes.addAll(allCodes);
		for (int i = 0; i < PluginRegistry.getCount(PluginType.Event); i++)
		{
			codes.add(PluginRegistry.getCodeAt(PluginType.Event, i));
		}
		for (Integer code : (List<Integer>) codes)
		{
			appendXmlElementStart(builder, "event", code, null);
			builder.append("/>\n");
		}
	}

	/**
	 * Writes num, nameLocal, dataType, optional and privacy attributes, with contentType added
	 * only when it is non-null. With no options the element self-closes; otherwise it holds
	 * numbered option elements starting at 0. The values are appended as given.
	 */
	public static void appendXmlArg(StringBuilder builder, int argNo, String name, String dataType, String contentType,
			String[] options, boolean optional, ArgPrivacy privacy)
	{
		builder.append("\n\t<").append("arg ").append("num=\"").append(argNo).append("\" nameLocal").append("=\"")
				.append(name).append("\" dataType").append("=\"").append(dataType).append("\" optional").append("=\"")
				.append(optional).append("\" privacy").append("=\"").append(privacy.toString().toLowerCase()).append("\"");
		if (contentType != null)
		{
			builder.append(" contentType").append("=\"").append(contentType).append("\"");
		}
		if (options == null)
		{
			builder.append("/>");
		}
		else
		{
			builder.append(">\n");
			int optionNo = 0;
			for (String option : options)
			{
				builder.append("\t\t<option").append(" num").append("=\"").append(optionNo).append("\" labelLocal")
						.append("=\"").append(option).append("\"/>\n");
				optionNo++;
			}
			builder.append("\t</arg").append(">");
		}
	}

	/**
	 * Leaves the start tag open so the caller can add attributes or close it.
	 */
	public static void appendXmlElementStart(StringBuilder builder, String tag, int code, String name)
	{
		builder.append("<").append(tag).append(" code").append("=\"").append(code).append("\"");
		if (name != null)
		{
			builder.append(' ').append("nameLocal=\"").append(name).append("\"");
		}
	}

	/**
	 * Leaves the tag open without a trailing ">" or "/>". appendXmlSpecs then closes it according
	 * to whether there are arguments.
	 */
	public static void appendXmlSpecStart(StringBuilder builder, String tag, int code, String name, int argCount,
			String categoryName)
	{
		builder.append("<").append(tag).append(" code").append("=\"").append(code).append("\" nameLocal").append("=\"")
				.append(name).append("\" ");
		if (categoryName != null)
		{
			builder.append("catNameLocal=\"").append(categoryName).append("\" ");
		}
		builder.append("argCount=\"").append(argCount).append("\"");
	}

	// comma separated x,y,z triples
	public static boolean parseGestureData(String gestureDataStr, List<Float> x, List<Float> y, List<Float> z)
	{
		// Trailing empty items are dropped by split, so "," gives an empty array and reaches the
		// "no items" branch below. An empty string gives one empty item that fails to parse.
		String[] items = gestureDataStr.split(",");
		if (items.length > 0)
		{
			// Each step consumes three items. A trailing incomplete triple runs past the array end
			// and is reported as failure.
			for (int i = 0; i < items.length; i += 3)
			{
				// Values are appended one list at a time, so a failure can leave the lists with
				// uneven lengths. For example "1,2,3,4,5" adds 1 and 4 to x, 2 and 5 to y, and
				// only 3 to z, then returns false.
				try
				{
					x.add(Float.valueOf(items[i].trim()));
					y.add(Float.valueOf(items[i + 1].trim()));
					z.add(Float.valueOf(items[i + 2].trim()));
				}
				catch (ArrayIndexOutOfBoundsException e)
				{
					Logger.log("EventSpecs", "parseGestureData", e);
					return false;
				}
				catch (NumberFormatException e)
				{
					Logger.log("EventSpecs", "parseGestureData", e);
					return false;
				}
			}
			return true;
		}
		
		Logger.log("EventSpecs", "parseGestureData: no items");
		return false;
	}
}
