/*
 * Holds the fixed catalogue of built-in state conditions as StateSpec objects, each with a numeric
 * code, a group code and its parameters. It answers lookups by code, name, group position and
 * option index, and hands codes of 1000 and above to PluginRegistry. The last static block files
 * every spec into stateIds, specById and the per-group lists in statesByGroup, keyed by the group
 * codes in labelIds; sortStates later reorders stateKeys and stateIds. loadNames must run before
 * any name-based method, because names is filled in step with specs. refreshUnavailable probes the
 * device and platform level and records codes that cannot work, which isAvailable then reports.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.hardware.Sensor;
import android.nfc.NfcManager;
import android.os.Build;
import android.service.dreams.DreamService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class StateRegistry {

    /**
     * Null until refreshUnavailable first runs; while it is null, isAvailable treats every code as
     * available.
     */
    private static Set unavailableStates = null;

    /**
     * Codes of all built-in specs in specs order, until sortStates reorders them with
     * StateComparator; appendStatesXml and appendEmptyStates walk this list.
     */
    private static List stateIds = new ArrayList();
    /**
     * Group codes taken from labelIds' key set, so their first order follows HashMap iteration.
     * The positions used by getStateIdAt, getChildStateId and getChildCount index into this list,
     * and sortStates can change them.
     */
    private static List stateKeys = new ArrayList();
    /**
     * Maps a group code to its list of built-in state codes, kept in specs order. The group 50
     * list stays empty because no entry in specs uses group 50, and the child methods read plugin
     * conditions for that group instead.
     */
    private static Map statesByGroup = new HashMap();

    /**
     * Maps a group code to a label index read through ResourceArrays.getString. Its key set
     * defines the groups built in the final static block, so a spec whose category is not a key
     * here makes that block throw a NullPointerException.
     */
    public static final Map labelIds = new HashMap();
    /**
     * Maps a group code to a theme attribute. It has the same eleven keys as labelIds, so
     * getIconAttr works for every group in stateKeys.
     */
    private static final Map iconIds = new HashMap();

    static {
        labelIds.put(10, 2015);
        labelIds.put(15, 583);
        labelIds.put(20, 1392);
        labelIds.put(30, 1824);
        labelIds.put(40, 952);
        labelIds.put(50, 1276);
        labelIds.put(60, 1655);
        labelIds.put(70, 742);
        labelIds.put(72, 335);
        labelIds.put(75, 1912);
        labelIds.put(80, 1797);
        iconIds.put(10, R.attr.iconContextApp);
        iconIds.put(15, R.attr.iconDisplay);
        iconIds.put(20, R.attr.iconComputer);
        iconIds.put(70, R.attr.iconSensor);
        iconIds.put(40, R.attr.iconPhone);
        iconIds.put(60, R.attr.iconBattery);
        iconIds.put(80, R.attr.iconVariable);
        iconIds.put(30, R.attr.iconNetwork);
        iconIds.put(50, R.attr.iconPlugin);
        iconIds.put(75, R.attr.iconAction);
        iconIds.put(72, R.attr.iconAndroid);
    }

    /**
     * specById holds the shorter code-165 entry from specs, not this object, so getSpec(165) does
     * not return it.
     */
    public static final StateSpec variableValue = new StateSpec(165, 579, 80, null, null, "variable_value", 1, 1257, "var:1", 0, 1, 0, 896, "", 0, 1, 1, 1952, "t:3", 0, 1);
    public static final int[] specialIds = {5, 147, 3, 160, 170, 7, 40, 107, 142, 143, 165};

    /**
     * getSpec returns this one spec for every code of 1000 and above, so all plugin conditions
     * share its parameter layout and key.
     */
    private static final StateSpec pluginSpec = new StateSpec(1000, -1, 50, null, null, "plugin", 5, 568, "", 0, 1, 1, 124, "", 0, 0, 1, 1257, "", 0, 0);

    /**
     * After loadNames, position i here matches names[i]. Codes must be unique, because specById
     * keeps only the last spec put under a code.
     */
    private static final StateSpec[] specs = {

            new StateSpec(100, 1808, 30, "android.intent.action.AIRPLANE_MODE", "android.intent.action.AIRPLANE_MODE", null),

            new StateSpec(135, 1522, 30, null, null, null),

            new StateSpec(12, 713, 20, "android.intent.action.HDMI_PLUGGED", "android.intent.action.HDMI_PLUGGED", null),

            new StateSpec(140, 1322, 60, "android.intent.action.BATTERY_CHANGED", "android.intent.action.BATTERY_CHANGED", "battery_level", 0, 156, "0:100", 0, 1, 0, 187, "0:100", 0, 1),
            new StateSpec(141, 688, 60, "android.intent.action.BATTERY_CHANGED", "android.intent.action.BATTERY_CHANGED", "battery_temperature", 0, 156, "0:2000", 0, 1, 0, 187, "0:2000", 0, 1),

            new StateSpec(14, 1765, 60, "android.os.action.POWER_SAVE_MODE_CHANGED", "android.os.action.POWER_SAVE_MODE_CHANGED", "power_save_mode", 3, 264, "", 0, 1),
            new StateSpec(16, 1579, 60, "android.os.action.DEVICE_IDLE_MODE_CHANGED", "android.os.action.DEVICE_IDLE_MODE_CHANGED", "device_idle", 3, 264, "", 0, 1),

            new StateSpec(3, 976, 30, null, null, "bt_connect", 1, 1257, "btn:1:?", 1, 1, 1, 46, "bta:1:?", 1, 0),
            new StateSpec(2, 1315, 30, "android.bluetooth.adapter.action.STATE_CHANGED", "android.bluetooth.adapter.action.STATE_CHANGED", "bt_status", 0, 785, "", 0, 1),
            new StateSpec(195, 1673, 30, "android.nfc.action.ADAPTER_STATE_CHANGED", "android.nfc.action.ADAPTER_STATE_CHANGED", "nfc_status", 0, 785, "", 0, 1),
            new StateSpec(4, 471, 30, null, null, "bt_near", 1, 1257, "btn:1:?", 1, 1, 1, 46, "bta:1:?", 1, 0, 0, 1723, "", 0, 0, 3, 487, "", 0, 0, 3, 478, "", 0, 0, 3, 691, "", 0, 0, 3, 1642, "", 0, 0),
            new StateSpec(5, 1969, 10, null, null, "calendar_entry", 1, 1869, "ctit:1:?", 0, 0, 1, 1212, "cloc:1:?", 1, 0, 1, 1616, "t:1:?", 1, 0, 0, 996, "", 0, 0, 1, 1929, "ccal:2:?", 1, 0),
            new StateSpec(7, 1094, 40, null, null, "cells_near", 1, 993, "t:8", 1, 0, 1, 1860, "t:4:?", 1, 0),
            new StateSpec(80, 159, 20, "android.intent.action.DOCK_EVENT", "android.intent.action.DOCK_EVENT", "docked", 0, 973, "", 0, 1),
            new StateSpec(30, 554, 20, "android.intent.action.HEADSET_PLUG", "android.intent.action.HEADSET_PLUG", "headset", 0, 973, "", 0, 1),
            new StateSpec(40, 1044, 40, "android.intent.action.PHONE_STATE", "android.intent.action.PHONE_STATE", "call", 0, 215, "", 0, 1, 1, 1863, "p:3:?", 1, 1),
            new StateSpec(50, 69, 20, "android.intent.action.CONFIGURATION_CHANGED", "android.intent.action.CONFIGURATION_CHANGED", "keyboard_out"),
            new StateSpec(154, 919, 72, "android.intent.action.USER_FOREGROUND", "android.intent.action.USER_BACKGROUND", "active_user", 0, R.string.test_system_userid, "0:999999:?", 0, 1),
            new StateSpec(182, 1333, 70, null, null, "heart_rate", 0, 156, "0:20", 0, 1, 0, 187, "0:250", 0, 1),
            new StateSpec(185, 1935, 70, null, null, "humidity", 0, 156, "0:100", 0, 1, 0, 187, "0:100", 0, 1),
            new StateSpec(103, 1390, 70, null, null, "light_level", 0, 156, "0:100", 0, 1, 0, 187, "0:100", 0, 1),
            new StateSpec(106, 170, 70, null, null, "magnetic_field", 0, 1766, "", 0, 1, 0, 156, "0:1000", 0, 1, 0, 187, "0:1000", 0, 1),
            new StateSpec(120, 1957, 70, null, null, "orientation", 0, 702, "", 0, 1),
            new StateSpec(122, 344, 15, null, null, "display_orientation", 0, 702, "", 0, 1),
            new StateSpec(104, 1130, 70, null, null, "pressure", 0, 156, "0:2000", 0, 1, 0, 187, "0:2000", 0, 1),
            new StateSpec(125, 390, 70, null, null, "proximity"),
            new StateSpec(180, 268, 70, null, null, "temperature", 0, 156, "0:50", 0, 1, 0, 187, "0:50", 0, 1),
            new StateSpec(105, 1716, 20, "android.intent.action.MEDIA_BUTTON", "android.intent.action.MEDIA_BUTTON", "media_button", 0, 748, "", 0, 1, 3, 822, "", 0, 1, 3, 1572, "", 0, 1, 3, 892, "", 0, 1),
            new StateSpec(107, 423, 40, null, null, "missed_call", 1, 1835, "p:3:?", 1, 1),
            new StateSpec(110, 883, 30, "android.net.conn.CONNECTIVITY_CHANGE", "android.net.conn.CONNECTIVITY_CHANGE", "mobile_connect", 3, 244, "", 0, 0, 3, 631, "", 0, 0, 3, 1131, "", 0, 0, 3, 1754, "", 0, 0),
            new StateSpec(123, 581, 15, null, null, "display_state", 0, 702, "", 0, 1),
            new StateSpec(175, 470, 15, "android.intent.action.DREAMING_STARTED", "android.intent.action.DREAMING_STOPPED", "dreaming"),
            new StateSpec(142, 1967, 75, null, null, "profile_active", 1, 1257, "prof:1", 0, 1),
            new StateSpec(143, 1825, 75, null, null, "task_running", 1, 1257, "m:1", 0, 1),
            new StateSpec(10, 823, 60, "android.intent.action.ACTION_POWER_CONNECTED", "android.intent.action.ACTION_POWER_DISCONNECTED", "power", 0, 869, "", 0, 1),
            new StateSpec(145, 1612, 40, null, null, "signal_strength", 0, 156, "0:8", 0, 1, 0, 187, "0:8", 0, 1),
            new StateSpec(147, 929, 10, null, null, "unread_ms", 0, 973, "", 0, 1, 1, 956, "sms:2:?", 1, 1, 1, 1630, "t:2:?", 0, 0),
            new StateSpec(150, 420, 20, "android.intent.action.UMS_CONNECTED", "android.intent.action.UMS_DISCONNECTED", "usb_connect", 0, 1619, "", 0, 1),
            new StateSpec(165, 579, 80, null, null, "variable_value"),
            new StateSpec(161, 37, 30, "android.net.conn.CONNECTIVITY_CHANGE", "android.net.conn.CONNECTIVITY_CHANGE", "ethernet_connect"),
            new StateSpec(160, 445, 30, "android.net.conn.CONNECTIVITY_CHANGE", "android.net.conn.CONNECTIVITY_CHANGE", "wifi_connect", 1, 1587, "ssid:1:?", 1, 0, 1, 724, "mac:1:?", 1, 0, 1, 898, "t:1:?", 1, 0),
            new StateSpec(170, 426, 30, null, null, "wifi_near", 1, 1587, "ssid:1:?", 1, 0, 1, 724, "mac:1:?", 1, 0, 1, 1606, "let:1:?", 0, 0, 0, 1465, "0:9", 0, 0, 0, 1584, "0:196:?", 0, 0, 3, 275, "", 0, 0)
    };

    /**
     * Filled in the final static block with built-in codes only. getStateKey, getDescription,
     * getOptionValue and getOptionDefault read it directly and need a code below 1000; methods
     * that go through getSpec do not.
     */
    private static Map specById = new HashMap();
    /**
     * Null until loadNames runs; getStateName, getSortedNames and the name searches read it.
     */
    private static String[] names = null;

    /**
     * Counts groups, not states: with the eleven labelIds keys it returns 11.
     */
    public static int getStateCount() {
        return stateKeys.size();
    }


    public static int getParamType(int stateId, int number) {
        return ParamInfo.getType(getSpec(stateId).getParam(number));
    }

    /**
     * Built-in names are searched first, and the matching index is mapped back to a code through
     * the matching position in specs. Plugin conditions are tried only when no built-in name
     * matches, and -1 means a null or unknown name.
     */
    public static int findStateId(String name) {
        int stateId = -1;
        if (name == null) return stateId;

        int index = StringUtils.indexOf(name, names);
        if (index != -1)
            stateId = specs[index].code;
        else if (PluginRegistry.hasName(PluginType.Condition, name))
            stateId = PluginRegistry.getCode(PluginType.Condition, name);

        return stateId;
    }

    /**
     * Accepts built-in codes only, since the lookup goes straight to specById. getSpecTag goes
     * through getSpec and so also answers for plugin codes with pluginSpec's key.
     */
    public static String getStateKey(int code) {
        return ((StateSpec) specById.get(code)).getKey();
    }

    /**
     * Looks the argument up in labelIds, whose keys are group codes, and unboxes the result, so
     * the argument must be one of those keys.
     */
    public static String getStateTitle(Resources res, int stateId) {
        return ResourceArrays.getString(res, (Integer) labelIds.get(stateId));
    }

    public static String getOptionLabel(Resources res, int stateId, int num) {
        return ResourceArrays.getString(res, getSpec(stateId).getParamLabelId(num));
    }

    /**
     * Two codes get special text. Magnetic field option 2 at its maximum shows the string at label
     * index 819. Battery temperature is kept in tenths, so 253 becomes "25.3". Every other value
     * is the plain integer. The maximum is looked up first for every code, so the code must be in
     * specById.
     */
    public static String formatValue(Resources res, int code, int num, int value) {
        int maxValue = getOptionValue(code, num);
        if (code == 106 && num == 2 && value == maxValue)
            return ResourceArrays.getString(res, 819);
        else if (code == 141)
            return Float.toString((float) value / 10);
        return Integer.toString(value);
    }

    /**
     * Each name is read from its spec's name id at the same index as specs, which findStateId and
     * getStateName depend on.
     */
    public static void loadNames(Context context) {
        names = new String[specs.length];
        for (int i = 0; i < specs.length; i++)
            names[i] = ResourceArrays.getString(context, specs[i].getNameId());
    }

    /**
     * Adds built-in states first and then plugin conditions to the same feature set and dynamic
     * list.
     */
    public static void populateStates(Context context, FeatureSet state, boolean help, List dynamicStates) {
        FeatureEventLoader.addFeatures(context, state, FeatureType.FeatureState, names, "sh", specs, help, dynamicStates);
        PluginRegistry.addFeatures(context, state, PluginType.Condition, FeatureType.FeatureStatePlugin, dynamicStates);
    }

    /**
     * The probe runs once; later calls return early unless forceUpdate is set. A forced run
     * replaces the set rather than adding to it, so codes no longer blocked become available
     * again. Being static synchronized, it shares its lock with isAvailable, which therefore never
     * reads a half-filled set.
     */
    public static synchronized void refreshUnavailable(Context context, boolean forceUpdate) {
        if (unavailableStates != null && !forceUpdate) return;

        unavailableStates = new HashSet();

        boolean haveCalendar = false;

        PackageManager pm = context.getPackageManager();
        // Without a package manager the messaging and dream checks are skipped, and haveCalendar
        // stays false, so the calendar entry state ends up blocked.
        if (pm != null) {
            // One installed calendar provider is enough; the loop keeps going after the first hit.
            for (int i = 0; i < CalendarProviders.count(); i++)
                if (CalendarProviders.isInstalled(pm, i))
                    haveCalendar = true;

            if (!StringUtils.hasMessaging(pm))
                unavailableStates.add(147);

            // The dreaming state needs at least one service that answers the dream service
            // interface with the default category.
            Intent intent = new Intent(DreamService.SERVICE_INTERFACE);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            List<ResolveInfo> services = pm.queryIntentServices(intent, 0);

            if (StringUtils.isEmpty((Collection) services))
                unavailableStates.add(175);
        }

        // A missing Bluetooth adapter blocks the connect, status and near-device states together.
        if (!BluetoothSupport.isAvailable(context)) {
            unavailableStates.add(3);
            unavailableStates.add(2);
            unavailableStates.add(4);
        }

        int sdkLevel = StringUtils.getSdkVersion();

        // Below API 17 the active-user and dreaming states are blocked. Code 175 may already be in
        // the set from the service check, and adding it again changes nothing.
        if (sdkLevel < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            unavailableStates.add(154);
            unavailableStates.add(175);
        }

        // NFC status needs API 18 and also an NFC manager with a default adapter; either one
        // missing adds 195.
        if (sdkLevel < Build.VERSION_CODES.JELLY_BEAN_MR2)
            unavailableStates.add(195);
        else {
            NfcManager manager = (NfcManager) context.getSystemService(Context.NFC_SERVICE);
            if (manager == null || manager.getDefaultAdapter() == null)
                unavailableStates.add(195);
        }

        // Power save mode needs API 21, and device idle needs API 23.
        if (sdkLevel < Build.VERSION_CODES.LOLLIPOP)
            unavailableStates.add(14);

        if (sdkLevel < Build.VERSION_CODES.M)
            unavailableStates.add(16);

        if (!haveCalendar)
            unavailableStates.add(5);

        // Each sensor state is blocked only when its own sensor type is absent: accelerometer for
        // orientation, then proximity, light, pressure, ambient temperature, heart rate, humidity
        // and magnetic field.
        if (!StringUtils.hasSensor(context, Sensor.TYPE_ACCELEROMETER))
            unavailableStates.add(120);

        if (!StringUtils.hasSensor(context, Sensor.TYPE_PROXIMITY))
            unavailableStates.add(125);

        if (!StringUtils.hasSensor(context, Sensor.TYPE_LIGHT))
            unavailableStates.add(103);

        if (!StringUtils.hasSensor(context, Sensor.TYPE_PRESSURE))
            unavailableStates.add(104);

        if (!StringUtils.hasSensor(context, Sensor.TYPE_AMBIENT_TEMPERATURE))
            unavailableStates.add(180);

        if (!StringUtils.hasSensor(context, Sensor.TYPE_HEART_RATE))
            unavailableStates.add(182);

        if (!StringUtils.hasSensor(context, Sensor.TYPE_RELATIVE_HUMIDITY))
            unavailableStates.add(185);

        if (!StringUtils.hasSensor(context, Sensor.TYPE_MAGNETIC_FIELD))
            unavailableStates.add(106);

        // With no phone service, the call, cells-near and signal strength states are blocked.
        Object phone = ServiceLocator.getService(context, "phone", "StateSpecs", "initUnavail");
        if (phone == null) {
            unavailableStates.add(40);
            unavailableStates.add(7);
            unavailableStates.add(145);
        }

        // With no wifi service, only the nearby-wifi state is blocked; wifi connect stays
        // available.
        Object wifi = ServiceLocator.getService(context, "wifi", "StateSpecs", "initUnavail");
        if (wifi == null)
            unavailableStates.add(170);
    }

    /**
     * Writes one state element per built-in code, in stateIds order, with an arg child for each
     * option. A state with no options closes as a single empty element. Plugin conditions are not
     * written here.
     */
    public static void appendStatesXml(Resources res, boolean includeLabels, StringBuilder xml) {
        for (Integer code : (List<Integer>) stateIds) {

            StateSpec spec = getSpec(code);
            int numOptions = spec.getParamCount();

            EventSpecs.appendXmlSpecStart(xml, "state", code, getStateName(code), numOptions, null);
            if (numOptions > 0) {
                xml.append(">");

                for (int opt = 0; opt < numOptions; opt++) {
                    // A kind 0 option is offered as a list when getOptionNames returns one; every
                    // other kind uses its type name as the selection.
                    int type = getOptionKind(code, opt);
                    String t = ParamInfo.typeName(type);
                    String[] optNames;
                    String selection;
                    if (type == 0) {
                        optNames = getOptionNames(res, code, opt);
                        // without a fixed option list the value is typed in or taken from a variable
                        selection = optNames != null ? "option" : "valueOrVariable";
                    } else {
                        optNames = null;
                        selection = t;
                    }
                    // The flag argument is true for a kind 0 or kind 1 option whose parameter
                    // lacks its flag, and false for every other kind. Both checks call
                    // ParamInfo.hasFlag the same way.
                    EventSpecs.appendXmlArg(xml, opt, getOptionLabel(res, code, opt), t, selection, optNames, (type == 0 && !isOptionEnabled(code, opt)) || (type == 1 && !hasOptionFlag(code, opt)), getSpec(code).getParamHint(opt));
                }

                xml.append("\n");
                xml.append("</state>\n");
            } else {
                xml.append("/>\n");
            }
        }
    }


    /**
     * Writes a bare element for each built-in code and then for each plugin code. Only plugin
     * codes (1000 and up) carry a name; built-in codes get null.
     */
    public static void appendEmptyStates(StringBuilder xml) {
        List<Integer> allStates = new ArrayList<Integer>();
        allStates.addAll(stateIds);
        for (int i = 0; i < PluginRegistry.getCount(PluginType.Condition); i++)
            allStates.add(PluginRegistry.getCodeAt(PluginType.Condition, i));

        for (int code : allStates) {
            String name = null;
            if (isCondition(code)) name = getStateName(code);
            EventSpecs.appendXmlElementStart(xml, "state", code, name);
            xml.append("/>\n");
        }
    }

    /**
     * Returns built-in names only, skipping group 90, sorted by String natural order, so case
     * matters. The counter i keeps names and specs aligned, since both have one entry per spec.
     */
    public static List getSortedNames() {
        List<String> displayNames = new ArrayList<String>();
        int i = 0;
        for (String name : StateRegistry.names) {
            if (specs[i].category != 90)
                displayNames.add(name);
            i++;
        }
        Collections.sort(displayNames);
        return displayNames;
    }

    /**
     * Built-in matches come first; plugin condition names are then added and merged into the same
     * list.
     */
    public static List findNames(String filter) {
        List matchingNames = StringUtils.findMatches(names, filter);
        PluginRegistry.addMatchingNames(PluginType.Condition, filter, matchingNames);
        PluginRegistry.mergeNames(PluginType.Condition, matchingNames);
        return matchingNames;
    }


    /**
     * Reorders the group keys and the state code list in place, so positions taken before this
     * call may point elsewhere after it. The per-group lists in statesByGroup are not touched.
     */
    public static void sortStates(Context context) {
        CategorySorter.sort(context, 85, 90, stateKeys, labelIds);
        Collections.sort(stateIds, new StateComparator());
    }

    /**
     * True only for built-in codes, because plugin codes are never put in specById.
     */
    public static boolean hasState(int code) {
        return StateRegistry.specById.containsKey(code);
    }

    public static boolean hasOptionFlag(int stateCode, int opt) {
        return ParamInfo.hasFlag(getSpec(stateCode).getParam(opt));
    }

    /**
     * arrayId names the string array to fall back on. It starts at 25, and only code 30 keeps
     * that value. -1 means no fixed list, and then the method returns null. Codes 150 and 106 with
     * any other option index fall through to the final else and get null.
     */
    public static String[] getOptionNames(Resources res, int code, int opt) {
        String result[] = null;
        int arrayId = 25;

        // Codes 150 (option 0) and 4 take their names from live sources: USB connection names and
        // Bluetooth devices. For example, code 80 with any option reads string array 32.
        if (code == 150 && opt == 0) {
            result = USBHandler.getConnectionNames(res);
            arrayId = -1;
        } else if (code == 40) {
            result = ResourceArrays.getStrings(res, new int[]{814, 1740, 819});
            arrayId = -1;
        } else if (code == 80) {
            arrayId = 32;
        } else if (code == 4) {
            result = BluetoothSupport.getDeviceNames(res);
            arrayId = -1;
        } else if (code == 122) {
            arrayId = 11;
        } else if (code == 123 || code == 2 || code == 195) {
            result = ResourceArrays.getStrings(res, new int[]{1323, 1878});
            arrayId = -1;
        } else if (code == 106 && opt == 0) {
            // Builds a one-element array from the single string at index 25, which is not the same
            // call as reading the string array with id 25.
            result = ResourceArrays.getStrings(res, new int[]{25});
            arrayId = -1;
        } else if (code == 10) {
            arrayId = 5;
        } else if (code == 120) {
            arrayId = 54;
        } else if (code == 30) {
            // keeps the default array
        } else if (code == 5) {
            arrayId = 84;
        } else if (code == 105) {
            arrayId = 77;
        } else if (code == 147) {
            arrayId = 13;
        } else {
            arrayId = -1;
        }

        // A result set directly always wins; otherwise the array id is read, and -1 leaves null.
        if (result == null)
            if (arrayId != -1)
                result = ResourceArrays.getStringArray(res, arrayId);
        return result;
    }

    /**
     * Built-in codes only, since the lookup goes straight to specById.
     */
    public static String getDescription(int code) {
        return ((StateSpec) specById.get(code)).getDescription();
    }

    /**
     * Same check as hasOptionFlag; appendStatesXml calls this one for kind 0 options and that one
     * for kind 1.
     */
    public static boolean isOptionEnabled(int code, int opt) {
        return ParamInfo.hasFlag(getSpec(code).getParam(opt));

    }

    public static String getOptionKey(int code, int opt) {
        return ParamInfo.getKey(getSpec(code).getParam(opt));
    }

    // codes from 1000 up belong to plugin conditions
    public static boolean isCondition(int code) {
        // The same threshold of 1000 splits built-in codes from plugin codes in getSpec and
        // getStateName.
        return code >= 1000;
    }

    /**
     * Reads the option's maximum from specById, so the code must be built-in; formatValue and
     * isOptionLimited rely on it.
     */
    public static int getOptionValue(int code, int opt) {
        return ParamInfo.getMaxValue(((StateSpec) specById.get(code)).getParam(opt));
    }

    /**
     * Scans specs in order and returns the names entry at the same index. An unknown built-in code
     * gives null, and a matching code throws if loadNames has not run.
     */
    public static String getStateName(int code) {
        if (code < 1000) {
            for (int i = 0; i < specs.length; i++)
                if (specs[i].code == code)
                    return names[i];
            return null;
        } else
            return PluginRegistry.getName(PluginType.Condition, code);
    }

    public static int getOptionDefault(int code, int opt) {
        return ParamInfo.getDefaultValue(((StateSpec) specById.get(code)).getParam(opt));
    }

    /**
     * An unknown built-in code returns null, and callers that go on to read its parameters then
     * throw.
     */
    public static StateSpec getSpec(int code) {
        if (code < 1000)
            return (StateSpec) specById.get(code);
        else
            return pluginSpec;
    }

    public static String getSpecTag(int code) {
        return getSpec(code).getKey();
    }

    /**
     * An option whose maximum is at most 1000 is limited. Pressure, battery temperature and
     * magnetic field options 1 and 2 are limited whatever their maximum. The maximum is read
     * first, so the code must be in specById even for those listed codes.
     */
    public static boolean isOptionLimited(int code, int opt) {
        return
                (getOptionValue(code, opt) <= 1000) ||
                        code == 104 ||
                        code == 141 ||
                        (code == 106 && (opt == 1 || opt == 2));
    }

    /**
     * Goes through getSpec, so plugin codes get pluginSpec's kind.
     */
    public static int getOptionKind(int code, int opt) {
        return getSpec(code).getParamKind(opt);
    }

    /**
     * Returns true for every code until refreshUnavailable has run once.
     */
    public static synchronized boolean isAvailable(int code) {
        return unavailableStates == null || !unavailableStates.contains(code);
    }

    /**
     * Returns the group code at that position in stateKeys, not a state code.
     */
    public static int getStateIdAt(int index) {
        return (Integer) stateKeys.get(index);
    }

    /**
     * Group 50 children are plugin conditions by their registry position. Other groups read their
     * built-in list; for example, group 60 gives codes 140, 141, 14, 16 and 10 in specs order.
     */
    public static int getChildStateId(int groupIndex, int childIndex) {

        int groupCode = (Integer) stateKeys.get(groupIndex);
        if (groupCode == 50) {
            return PluginRegistry.getCodeAt(PluginType.Condition, childIndex);
        } else
            return (Integer) ((List) statesByGroup.get(groupCode)).get(childIndex);
    }

    /**
     * Uses the same split as getChildStateId, so counts and child lookups agree for every group.
     */
    public static int getChildCount(int groupIndex) {
        int groupCode = (Integer) stateKeys.get(groupIndex);
        if (groupCode == 50)
            return PluginRegistry.getCount(PluginType.Condition);
        else
            return ((List) statesByGroup.get(groupCode)).size();
    }

    /**
     * Unboxes the map value, so only group codes present in iconIds work.
     */
    public static int getIconAttr(int groupCode) {
        return (Integer) iconIds.get(groupCode);
    }

    static {
        // This block must stay below specs and specById in the source, because static parts run
        // top to bottom and specById would still be null before its own initializer. It first
        // creates an empty list for every group.
        for (Integer groupCode : (Set<Integer>) labelIds.keySet()) {
            stateKeys.add(groupCode);
            statesByGroup.put(groupCode, new ArrayList());
        }

        // Files each spec under its code and its group. A category with no list from the loop
        // above makes the add throw.
        for (int i = 0; i < specs.length; i++) {
            StateSpec spec = specs[i];
            stateIds.add(spec.code);
            specById.put(spec.code, spec);

            ((List) statesByGroup.get(spec.category)).add(spec.code);
        }
    }
}
