/*
 * Presents the app's preferences as four action bar tabs over a pager, loads stored
 * SharedPreferences values into check boxes, spinners, seek bars and edit fields, and writes them
 * back only after validation. The bind methods fill the widget fields, so they must run before the
 * load methods and saveSettings, which read those fields. User changes set bits in the static
 * changedFlags mask, which getChangedFlags exposes and which decides whether the monitor is asked
 * to check again after a save. onCreate snapshots every preference into a Bundle so a menu entry
 * can revert, and another entry clears everything back to defaults. Static helpers read single
 * preferences for the rest of the app.
 */
package net.ixletro.android.tasker;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

public class Settings extends MyActivity implements SensorEventListener, View.OnClickListener,
    AdapterView.OnItemSelectedListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Root content view created in onCreate; its pages come from tabAdapter, and it is dropped in
     * onDestroy.
     */
    private ViewPager tabPager;
    /**
     * Receives one action bar tab per entry of tabLayoutIds in onCreate; onDestroy releases it
     * before clearing the reference.
     */
    private SettingsTabAdapter tabAdapter;

    /**
     * Resource ids turned into the hide-status-bar spinner entries. Only the selected position is
     * stored, under "hideStatusBar", and applyHideStatusBar gives positions 1, 2 and 3 their own
     * meaning, so the order here fixes what each stored number means.
     */
    static final int[] hideStatusBarValues = {
        1345,
        1065,
        402,
        235
    };

    /**
     * Entries for the drag mode spinner; only the selected position is stored, under "dragMode",
     * so reordering the entries changes the meaning of values already saved.
     */
    static final int[] dragModeValues = {
        1237,
        392,
        859,
        1369,
        1665
    };

    /**
     * One entry per tab; onCreate makes one action bar tab per element, titled from tabTitleIds at
     * the same index, so the two arrays must stay the same length.
     */
    private static final int[] tabLayoutIds = {
        R.id.tab_one_layout,
        R.id.tab_two_layout,
        R.id.tab_three_layout,
        R.id.tab_four_layout,
    };

    /**
     * Layout inflated for each tab page, in the same order as tabLayoutIds and tabTitleIds.
     */
    static final int[] tabLayouts = {
        R.layout.settings_ui,
        R.layout.settings_monitor,
        R.layout.settings_action,
        R.layout.settings_misc
    };

    private static final int[] tabTitleIds = {
        1816,
        943,
        1680,
        1707
    };

    // changed flags, set when a value is changed
    static int changedFlags = 0;

    /**
     * Check boxes handled as a group: index i matches checkBoxDefaults[i] and checkBoxKeys[i].
     * onClick and saveSettings also address boxes by fixed index (0, 2, 3, 4, 8, 9, 14, 17 and
     * 21), so inserting or removing an entry shifts what those indexes mean.
     */
    private static final int[] checkBoxIds = {
        R.id.extra_logging_checkbox,
        R.id.docs_online_checkbox,
        R.id.debugsd_checkbox,
        R.id.logging_enable_checkbox,
        R.id.monitor_fore_checkbox,
        R.id.workaround_checkbox,
        R.id.wakeup_checkbox,
        R.id.toast_enable_checkbox,
        R.id.tips_checkbox,
        R.id.lock_all_checkbox,
        R.id.haptic_checkbox,
        R.id.allow_ext_checkbox,
        R.id.ask_profile_checkbox,
        R.id.animations_checkbox,
        R.id.show_enable_checkbox,
        R.id.confirm_context_and_task_deletes_checkbox,
        R.id.confirm_profile_deletes_checkbox,
        R.id.beginner_mode_checkbox,
        R.id.factory_external_cache_checkbox,
        R.id.save_memory_checkbox,
        R.id.new_cell_api_checkbox,
        R.id.monitor_not_actions_checkbox,
        R.id.android_backup_checkbox,
        R.id.sm_checkbox,
    };

    /**
     * Value shown when a box's key is absent from the preferences. Several must agree with the
     * defaults in the static getters, for example index 19 ("saveMemory") true as in isSaveMemory,
     * index 21 ("notactions") true as in isMonitorNotActions, and index 10 ("sHapt") true as in
     * isHapticEnabled.
     */
    private static final boolean[] checkBoxDefaults = {
        false,
        false,
        false,
        false,
        true,
        false,
        false,
        true,
        true,
        false,
        true,
        false,
        false,
        true,
        true,
        true,
        true,
        false,
        false,
        true,
        false,
        true,
        false,
        false
    };

    /**
     * Preference key saved for each box by saveSettings and read by loadCheckBoxes. Index 9 is
     * "lae", which saveSettings also writes during the lock-code check, so both writes must carry
     * the same value.
     */
    private static final String[] checkBoxKeys = {
        "leEnle",
        "avo",
        "dsd",
        "lEnable",
        "mFn",
        "workForLoc",
        "wakeForLoc",
        "tEnable",
        "tpEn",
        "lae",
        "sHapt",
        "aExt",
        "apn",
        "anm",
        "pen",
        "lPEna",
        "lPdta",
        "beginnerMode",
        "fExtCache",
        "saveMemory",
        "newCellApi",
        "notactions",
        "androidBackups",
        "sigmotion",
    };

    /**
     * Views recoloured by applyDividerColor; ids not present in the current view tree are skipped.
     */
    private static final int[] dividerIds = {
            R.id.settings_divider_lock,
            R.id.settings_divider_localization,
            R.id.settings_divider_ui_profile_list_view,
            R.id.settings_divider_ui_general,
            R.id.settings_divider_monitor_general,
            R.id.settings_divider_screen_off,
            R.id.settings_divider_screen_off_or_on,
            R.id.settings_divider_screen_on,
            R.id.settings_divider_gestures,
            R.id.settings_divider_debug,
            R.id.settings_divider_factory,
    };

    /**
     * Shown only when AppFactory reports availability, in bindUpdateViews; each id there is looked
     * up without a null check, so both views must exist when that method runs.
     */
    private static final int[] factoryViewIds = {
        R.id.settings_divider_factory,
        R.id.factory_external_cache_layout,
    };

    /**
     * Layouts hidden while beginner mode is checked and shown again when it is cleared;
     * bindOptionLayouts stores each found view in optionLayouts at the same index.
     */
    static final int[] optionLayoutIds = {
        R.id.ask_profile_layout,
        R.id.confirm_context_and_task_deletes_layout,
        R.id.confirm_profile_deletes_layout,
        R.id.orientation_layout,
        R.id.hide_status_bar_layout,
        R.id.show_enable_layout,
        R.id.auto_collapse_layout,
        R.id.settings_divider_lock,
        R.id.lock_code_layout,
        R.id.lock_all_layout,
        R.id.settings_divider_screen_on,
        R.id.settings_divider_screen_off_or_on,
        R.id.launch_check_time_layout,
        R.id.custom_not_task_layout,
        R.id.wifi_check_time_layout,
        R.id.bt_check_time_layout,
        R.id.gps_check_time_layout,
        R.id.loc_check_time_layout,
        R.id.gps_check_timeout_layout,
        R.id.off_check_time_layout,
        R.id.off_check_timeout_layout,
        R.id.wifi_check_timeout_layout,
        R.id.bt_check_timeout_layout,
        R.id.gesture_match_sample_rate_initial_layout,
        R.id.gesture_match_radius_layout,
        R.id.gesture_match_reset_time_layout,
        R.id.orientation_state_sensitivity_layout,
        R.id.widget_priority_layout,
        R.id.max_tasks_layout,
        R.id.change_track_layout,
        R.id.debugsd_layout,
        R.id.logging_enable_layout,
        R.id.extra_loggin_layout
    };

    /**
     * Text for each label, paired by index with labelViewIds; both hold 75 entries, and the
     * build-dependent entry sits at the same position as settings_launch_check_time_label. Adding
     * a label means adding to both arrays at the same position.
     */
    private static final int[] labelTextIds = {
        26, 1722, 1908, 1946, 1946, 21, 2002, 108, 842, 1997,
        R.string.app_factory_name,
        842, 494, 555, 1488, 984, 1747, 283, 162, 1802, 793,
        1107, 1620, 338, 1198, 873, 978, 953, 1774, 1160, 287, 353, 1262, 1473, 239, 1127,
        StringUtils.isAltBuild() ? 1827 : 1682,
        614, 1434, 1586, 550, 1106, 160, 36, 1743, 174, 598, 1520, 1342, 1137, 910, 398, 726, 411, 1876, 1518, 1234,
        916, 641, 816, 364, 1576, 1146, 422, 1991, 2007, 22, 644, 453, 516, 1696, 418, 684, 1657, 1423
    };

    /**
     * Label views filled by setLabelTexts; ids absent from the tab passed in are skipped, so one
     * call per tab covers every label once.
     */
    private static final int[] labelViewIds = {
            R.id.settings_divider_lock,
            R.id.settings_divider_localization,
            R.id.settings_divider_ui_profile_list_view,
            R.id.settings_divider_ui_general,
            R.id.settings_divider_monitor_general,
            R.id.settings_divider_screen_off_or_on,
            R.id.settings_divider_screen_off,
            R.id.settings_divider_screen_on,
            R.id.settings_divider_gestures,
            R.id.settings_divider_debug,
            R.id.settings_divider_factory,
            R.id.settings_accel_when_off_label,
            R.id.settings_prox_when_off_label,
            R.id.settings_light_when_off_label,
            R.id.settings_magnet_when_off_label,
            R.id.settings_pressure_when_off_label,
            R.id.settings_step_when_off_label,
            R.id.settings_temp_when_off_label,
            R.id.settings_humidity_when_off_label,
            R.id.settings_profile_textsize_label,
            R.id.settings_show_enable_label,
            R.id.settings_ask_profile_label,
            R.id.settings_confirm_context_and_task_deletes_label,
            R.id.settings_confirm_profile_deletes_label,
            R.id.settings_auto_collapse_label,
            R.id.settings_animations_label,
            R.id.settings_haptic_label,
            R.id.settings_tips_label,
            R.id.settings_orientation_label,
            R.id.settings_orientation_state_sensitivity_label,
            R.id.settings_lock_code_label,
            R.id.settings_lock_all_label,
            R.id.settings_lang_label,
            R.id.settings_monitor_fore_label,
            R.id.settings_monitor_trans_label,
            R.id.settings_custom_pulldown_label,
            R.id.settings_launch_check_time_label,
            R.id.settings_custom_not_task_label,
            R.id.settings_wifi_check_time_label,
            R.id.settings_bt_check_time_label,
            R.id.settings_gps_check_time_label,
            R.id.settings_loc_check_time_label,
            R.id.settings_gps_check_timeout_label,
            R.id.settings_off_check_time_label,
            R.id.settings_off_check_timeout_label,
            R.id.settings_wifi_check_timeout_label,
            R.id.settings_bt_check_timeout_label,
            R.id.settings_gesture_match_sample_rate_initial_label,
            R.id.settings_gesture_match_radius_label,
            R.id.settings_gesture_match_reset_time_label,
            R.id.settings_iterations_label,
            R.id.settings_algorithm_label,
            R.id.settings_focus_time_label,
            R.id.settings_widget_priority_label,
            R.id.settings_workaround_label,
            R.id.settings_wakeup_label,
            R.id.settings_toast_enable_label,
            R.id.settings_max_tasks_label,
            R.id.settings_update_check_label,
            R.id.settings_allow_ext_label,
            R.id.settings_docs_online_label,
            R.id.settings_extra_logging_label,
            R.id.settings_debugsd_label,
            R.id.settings_change_track_label,
            R.id.settings_logging_enable_label,
            R.id.settings_hide_status_bar_label,
            R.id.settings_drag_mode_label,
            R.id.theme_label,
            R.id.settings_beginner_mode_label,
            R.id.settings_factory_external_cache_label,
            R.id.settings_save_memory_label,
            R.id.settings_new_cell_api_label,
            R.id.settings_android_backup_label,
            R.id.settings_sm_label,
            R.id.settings_clock_alarms_label
    };

    /**
     * Edit fields checked in the first pass of saveSettings; editLabelIds at the same index
     * supplies the field name shown in the error.
     */
    private static final int[] editIds = {
        R.id.iterations_edit,
        R.id.focus_time_edit,
        R.id.launch_check_time_edit,
        R.id.loc_check_time_edit,
        R.id.gps_check_time_edit,
        R.id.gps_check_timeout_edit,
        R.id.wifi_check_time_edit,
        R.id.wifi_check_timeout_edit,
        R.id.bt_check_time_edit,
        R.id.bt_check_timeout_edit,
        R.id.off_check_time_edit,
        R.id.off_check_timeout_edit,
        R.id.gesture_match_radius_edit,
        R.id.gesture_match_sample_rate_initial_edit,
        R.id.gesture_match_reset_time_edit
    };

    /**
     * Field names for the errors of saveSettings, one per editIds entry; the build-dependent entry
     * lines up with launch_check_time_edit, as it does in labelTextIds and helpActionIds.
     */
    private static final int[] editLabelIds = {
        910,
        726,
        StringUtils.isAltBuild() ? 1827 : 1682,
        1106,
        550,
        160,
        1434,
        174,
        1586,
        598,
        36,
        1743,
        1342,
        1520,
        1137
    };

    /**
     * First argument to ServiceLocator.showHelp for the help button at the same index of
     * helpButtonIds; the build-dependent entry lines up with button_launch_check_time_help.
     */
    private static final int[] helpActionIds = {
        842, 494, 555, 1488, 984, 1747, 283, 162, 1342, 1520, 1137,
        StringUtils.isAltBuild() ? 1827 : 1682,
        614, 287, 910, 1106, 550, 160, 1434, 174, 1586, 598, 36, 1743, 1991, 1576, 1146, 1473, 1127, 239, 1876,
        1518, 1234, 816, 1198, 398, 641, 411, 916, 726, 353, 422, 1160, 516, 1696, 418, 684, 1657, 1423
    };

    /**
     * Help buttons; onClick looks the clicked id up here and uses that index into helpActionIds
     * and helpActionValues, so all three arrays must keep the same order and length. onCreate
     * finishes the activity if this array and helpActionValues differ in length.
     */
    private static final int[] helpButtonIds = {
        R.id.button_accel_when_off_help,
        R.id.button_prox_when_off_help,
        R.id.button_light_when_off_help,
        R.id.button_magnet_when_off_help,
        R.id.button_pressure_when_off_help,
        R.id.button_step_when_off_help,
        R.id.button_temp_when_off_help,
        R.id.button_humidity_when_off_help,
        R.id.button_gesture_match_radius_help,
        R.id.button_gesture_match_sample_rate_initial_help,
        R.id.button_gesture_match_reset_time_help,
        R.id.button_launch_check_time_help,
        R.id.button_custom_not_task_help,
        R.id.button_lock_code_help,
        R.id.button_iterations_help,
        R.id.button_loc_check_time_help,
        R.id.button_gps_check_time_help,
        R.id.button_gps_check_timeout_help,
        R.id.button_wifi_check_time_help,
        R.id.button_wifi_check_timeout_help,
        R.id.button_bt_check_time_help,
        R.id.button_bt_check_timeout_help,
        R.id.button_off_check_time_help,
        R.id.button_off_check_timeout_help,
        R.id.button_logging_enable_help,
        R.id.button_extra_logging_help,
        R.id.button_debugsd_help,
        R.id.button_monitor_fore_help,
        R.id.button_custom_pulldown_help,
        R.id.button_monitor_trans_help,
        R.id.button_workaround_help,
        R.id.button_wakeup_help,
        R.id.button_toast_enable_help,
        R.id.button_allow_ext_help,
        R.id.button_auto_collapse_help,
        R.id.button_algorithm_help,
        R.id.button_update_check_help,
        R.id.button_widget_priority_help,
        R.id.button_max_tasks_help,
        R.id.button_focus_time_help,
        R.id.button_lock_all_help,
        R.id.button_change_track_help,
        R.id.button_ori_sensitivity_help,
        R.id.button_factory_external_cache_help,
        R.id.button_save_memory_help,
        R.id.button_new_cell_api_help,
        R.id.button_android_backup_help,
        R.id.button_sm_help,
        R.id.button_clock_alarms_help
    };

    /**
     * Second argument to ServiceLocator.showHelp, indexed exactly like helpButtonIds and
     * helpActionIds.
     */
    private static final int[] helpActionValues = {
        1633, 1314, 432, 1516, 245, 1768, 876, 1902, 1129, 1986, 551,
        StringUtils.isAltBuild() ? 1549 : 326,
        1676, 664, 440, 773, 624, 1079, 385, 1984, 256, 2026, 1274, 1556, 1664, 812, 665, 1874, 446, 1978, 216, 510,
        776, 907, 1470, 1268, 175, 29, 1158, 1681, 258, 1085, 289, 1734, 161, 1252, 1507, 1894, 1226
    };

    /**
     * Value labels next to the seek bars, refreshed by onProgressChanged on every change.
     */
    TextView profileTextSizeValueView, autoCollapseValueView;
    private Spinner algorithmSpinner;

    /**
     * The positions of these spinners are compared in onItemSelected or saved directly as ints by
     * saveSettings.
     */
    Spinner customPulldownSpinner, langSpinner, orientationSpinner,
        hideStatusBarSpinner, dragModeSpinner, themeSpinner, changeTrackSpinner;
    private Spinner oriSensitivitySpinner, pressureWhenOffSpinner, tempWhenOffSpinner,
        humidityWhenOffSpinner, lightWhenOffSpinner, magnetWhenOffSpinner, proxWhenOffSpinner,
        accelWhenOffSpinner, stepsWhenOffSpinner, clockAlarmSpinner,
        updateCheckSpinner;
    private EditText launchCheckTimeEdit;

    EditText lockCodeEdit;
    private EditText focusTimeEdit, iterationsEdit, locCheckTimeEdit, offCheckTimeEdit, offCheckTimeoutEdit,
            gpsCheckTimeEdit, gpsCheckTimeoutEdit,
            wifiCheckTimeEdit, btCheckTimeEdit, btCheckTimeoutEdit, wifiCheckTimeoutEdit,
            gestureRadiusEdit, gestureSampleRateEdit, gestureResetTimeEdit;

    /**
     * Selections present when the screen opened; onItemSelected sets a change bit only when a new
     * position differs from these, so re-selecting the same item adds nothing to changedFlags.
     */
    int
        initialOrientation,
        initialLang,
        initialChangeTrack,
        initialPulldown,
        initialDragMode,
        initialTheme;

    Button calibrateButton;
    /**
     * Set in onCreate when a lock code is already stored, so the lock warning dialog in
     * saveSettings appears only for a code that was newly entered, until
     * setLockWarningAcknowledged records acceptance.
     */
    boolean lockWarningAcknowledged;
    SharedPreferences prefs;
    ImageView notIconView;
    // drawable name of custom notification icon
    String customNotification;
    Button langDownloadButton;
    private SeekBar widgetPrioritySeeker;
    SeekBar profileTextSizeSeeker, autoCollapseSeeker;
    private SeekBar maxTasksSeeker;

    private TextView maxTasksValueView, widgetPriorityValueView;
    /**
     * Copy of every preference taken in onCreate before any edit; menu item 3 clears the
     * preferences and writes this copy back.
     */
    private Bundle initialPrefs = null;
    /**
     * Registered while a language download runs; releaseDialogs unregisters it before a new
     * download and in onPause.
     */
    private BroadcastReceiver taskerReceiver = null;
    /**
     * Shown during a language download and dismissed by releaseDialogs.
     */
    private ProgressDialog progressDialog = null;

    /**
     * One edit per custom notification task slot; slot i is loaded from and saved under
     * customNotTaskKey(i).
     */
    EditText[] customNotTaskEdits = new EditText[3];
    private int[] customNotTaskEditIds = {
        R.id.custom_not_task_one_edit,
        R.id.custom_not_task_two_edit,
        R.id.custom_not_task_three_edit,
    };

    private int[] customNotTaskChooseIds = {
        R.id.custom_not_task_one_choose,
        R.id.custom_not_task_two_choose,
        R.id.custom_not_task_three_choose,
    };

    /**
     * Edits that each get their own TimeTextWatcher in addTimeTextWatchers.
     */
    private int[] timeEditIds = {
        R.id.launch_check_time_edit,
        R.id.bt_check_time_edit,
        R.id.wifi_check_time_edit,
        R.id.gps_check_time_edit,
        R.id.loc_check_time_edit,
        R.id.gps_check_timeout_edit,
        R.id.off_check_time_edit,
        R.id.off_check_timeout_edit,
        R.id.wifi_check_timeout_edit,
        R.id.bt_check_timeout_edit,
        R.id.gesture_match_radius_edit,
        R.id.gesture_match_reset_time_edit,
        R.id.gesture_match_sample_rate_initial_edit
    };

    /**
     * Filled by bindCheckBoxes; entries for boxes not found in the bound tab stay null.
     */
    private CheckBox[] checkBoxes = new CheckBox[checkBoxIds.length];
    /**
     * Filled by bindOptionLayouts at the index of optionLayoutIds; layouts not found stay null.
     */
    View[] optionLayouts = new View[optionLayoutIds.length];

    /**
     * ORs in bit 0x02, the bit saveSettings checks before calling MonitorService.checkAgain, and
     * returns the whole updated mask.
     */
    static int markMonitorChanged(int value) {
        return changedFlags |= 2;
    }

    /**
     * Returns the task name stored for slot which (0 to 2), or null when none has been saved; an
     * out-of-range slot reads the third slot's key through customNotTaskKey.
     */
    public static String getCustomNotTask(Context context, int which) {
        return StringUtils.getPrefs(context).getString(customNotTaskKey(which), null);
    }

    /**
     * Maps stored "uiori", the orientation spinner's position written by saveSettings, onto a
     * requested orientation: 1 gives portrait, 2 landscape, and 0 or any other value lets the
     * user's setting decide. stopSensorCalibration also calls it to undo the NOSENSOR lock taken
     * during calibration.
     */
    public static void applyOrientation(Activity a) {
        int or;

        SharedPreferences prefs = StringUtils.getPrefs(a);

        final int ori = prefs.getInt("uiori", 0);

        switch (ori) {
        case 1:
            or = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            break;
        case 2:
            or = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            break;
        default:
            or = ActivityInfo.SCREEN_ORIENTATION_USER;
            break;
        }

        a.setRequestedOrientation(or);
    }

    private long gestureStartTime;
    private float maxGestureAccel = 0.0f;
    private SensorManager sensorManager = null;

    /**
     * Replaces nameOld with nameNew in every slot that holds it, committing each change as it is
     * found; nameOld must not be null since equals is called on it. If two slots hold the same
     * name, both are renamed.
     */
    public static void renameCustomNotTask(Context ctx, String nameOld, String nameNew) {
        for (int i=0; i < 3; i++)
            if (nameOld.equals(getCustomNotTask(ctx, i))) {
                String ctkey = customNotTaskKey(i);
                SharedPreferences prefs = StringUtils.getPrefs(ctx);
                prefs.edit().putString(ctkey, nameNew).commit();
            }
    }


    /**
     * Inverts a boolean preference and commits at once; when the key is absent the value read is
     * defVal, so the stored result is its opposite, for example defVal true with no key stores
     * false.
     */
    public static void toggleBooleanPref(Context ctx, String key, boolean defVal) {
        SharedPreferences prefs = StringUtils.getPrefs(ctx);

        boolean val = prefs.getBoolean(key, defVal);
        prefs.edit().putBoolean(key,!val).commit();
    }

    /**
     * One-time step guarded by the "ipnu" marker in nu. When old holds "ipn", the icon code is
     * passed through IconCodes.migrate and written back into old, not into nu. The marker is set
     * even when old had nothing to migrate, so a later "ipn" is never migrated.
     */
    public static void migrateLegacyPrefs(SharedPreferences old, SharedPreferences nu) {
        if (!nu.contains("ipnu")) {
            if (old.contains("ipn")) {
                int iconCode = old.getInt("ipn", 0);
                iconCode = IconCodes.migrate(iconCode);
                old.edit().putInt("ipn", iconCode).commit();
            }

            nu.edit().putBoolean("ipnu", true).commit();
        }
    }

    /**
     * Shows the project's tasks sorted alphabetically in a popup anchored at anchor; a choice is
     * written into target through TaskChosenListener. With no tasks a message is flashed and no
     * popup appears.
     */
    static void showTaskChooser(Settings settings, View anchor, EditText target) {
        ItemPopup popup = new ItemPopup(settings, anchor);
        ArrayList list = TaskerData.getInstance(settings).getTasks(-2, SortOrder.Alpha);
        if (list.size() == 0) {
            StringUtils.flash(settings, 1325);
        } else {
            for (TaskEntry task : (ArrayList<TaskEntry>) list) {
                popup.addItem(task.getLabel(), task.getIcon(), task.getId(), LabelPosition.Bottom);
            }
            // Preselect the task whose id is stored under "lTsk" (-1 when none) only when there is
            // more than one item to choose from.
            if (popup.getItemCount() > 1) {
                popup.select(settings.prefs.getInt("lTsk", -1), true, true);
            }
            popup.setOnItemChosenListener(new TaskChosenListener(settings, target))
                    .setEllipsize(TextUtils.TruncateAt.MIDDLE).show();
        }
    }

    /**
     * Finds and wires the UI tab's widgets. The auto-collapse seek bar ranges 0 to 6, and the
     * text-size seek bar 0 to 32, which becomes 8 to 40 after the offset of 8 applied in
     * saveSettings and onProgressChanged.
     */
    static void bindUiViews(Settings settings, ScrollView tab) {
        settings.langDownloadButton = (Button) settings.findViewById(R.id.button_lang_download);
        settings.langDownloadButton.setOnClickListener(settings);

        settings.autoCollapseSeeker = (SeekBar) settings.findViewById(R.id.auto_collapse_seeker);
        settings.autoCollapseSeeker.setMax(6);
        settings.autoCollapseSeeker.setOnSeekBarChangeListener(settings);
        settings.autoCollapseValueView = (TextView) settings.findViewById(R.id.auto_collapse_value);

        settings.profileTextSizeSeeker = (SeekBar) settings.findViewById(R.id.profile_textsize_seeker);
        settings.profileTextSizeSeeker.setMax(32);
        settings.profileTextSizeSeeker.setOnSeekBarChangeListener(settings);
        settings.profileTextSizeValueView = (TextView) settings.findViewById(R.id.profile_textsize_value);

        settings.langSpinner = (Spinner) settings.findViewById(R.id.lang_spinner);
        settings.langSpinner.setAdapter(StringUtils.arrayAdapter(settings, 75));

        settings.orientationSpinner = (Spinner) settings.findViewById(R.id.orientation_spinner);
        settings.orientationSpinner.setAdapter(StringUtils.arrayAdapter(settings, 30));

        settings.hideStatusBarSpinner = (Spinner) settings.findViewById(R.id.hide_status_bar_spinner);
        settings.hideStatusBarSpinner.setAdapter(StringUtils.stringAdapter(settings,
                ResourceArrays.getStrings(settings.getResources(), hideStatusBarValues)));

        settings.dragModeSpinner = (Spinner) settings.findViewById(R.id.drag_mode_spinner);
        settings.dragModeSpinner.setAdapter(StringUtils.stringAdapter(settings,
                ResourceArrays.getStrings(settings.getResources(), dragModeValues)));

        settings.themeSpinner = (Spinner) settings.findViewById(R.id.theme_spinner);
        settings.themeSpinner.setAdapter(StringUtils.stringAdapter(settings, ThemeUtils.getThemeNames(settings)));

        settings.lockCodeEdit = (EditText) settings.findViewById(R.id.lock_code_edit);
    }

    /**
     * Records whether the lock warning was accepted and returns true.
     */
    static boolean setLockWarningAcknowledged(Settings settings, boolean acknowledged) {
        settings.lockWarningAcknowledged = acknowledged;
        return true;
    }

    /**
     * Index i advances even for ids missing from this tab, which keeps optionLayouts aligned with
     * optionLayoutIds.
     */
    static void bindOptionLayouts(Settings settings, ScrollView tab) {
        int i = 0;
        for (int id : optionLayoutIds) {
            View layout = tab.findViewById(id);
            if (layout != null) {
                settings.optionLayouts[i] = layout;
            }
            i++;
        }
    }

    /**
     * Builds the four choices used by every "when off" sensor spinner; the saved value is the
     * chosen position 0 to 3, with the "no" label at 0 and the "yes" label at 2.
     */
    public static String[] getYesNoOptions(Resources res) {
        return ResourceArrays.getStrings(res, new int[]{
                R.string.button_label_no,
                961,
                R.string.button_label_yes,
                1288});
    }

    /**
     * Reads the key of check box index 11, with the same default of false.
     */
    public static boolean isAllowExt(Context ctx) {
        return StringUtils.getPrefs(ctx).getBoolean("aExt", false);
    }

    /**
     * Reads the key of check box index 17; onClick refuses to check that box when more than one
     * project exists.
     */
    public static boolean isBeginnerMode(SharedPreferences prefs) {
        return prefs.getBoolean("beginnerMode", false);
    }

    // fill given bundle with contents of given preferences
    private static boolean copyPrefsToBundle(SharedPreferences prefs, Bundle bundle) {
        boolean changed=false;
        // Copies each preference under the same key using its runtime type; a type other than
        // boolean, float, int, long or String is logged and left out of the bundle, so the revert
        // in onOptionsItemSelected cannot restore it.
        Map<String, ?> all = prefs.getAll();
        for (Map.Entry<String,?> entry: all.entrySet()) {
            Object obj = entry.getValue();
            String key = entry.getKey();
            if (obj instanceof Boolean)
                bundle.putBoolean(key, ((Boolean)obj).booleanValue());
            else if (obj instanceof Float)
                bundle.putFloat(key, ((Float)obj).floatValue());
            else if (obj instanceof Integer)
                bundle.putInt(key, ((Integer)obj).intValue());
            else if (obj instanceof Long)
                bundle.putLong(key, ((Long)obj).longValue());
            else if (obj instanceof String)
                bundle.putString(key, (String)obj);
            else
                Logger.error("Settings", "unhandled type set:string");
        }

        return changed;
    }

    /**
     * Maps slot 0, 1 or 2 to its preference key; any other index is logged and falls back to the
     * third slot's key, so a bad index reads or overwrites slot 2.
     */
    private static String customNotTaskKey(int which) {
        switch (which) {
        case 0:
            return "custntaskone";
        case 1:
            return "custntasktwo";
        case 2:
            return "custntaskthree";
        default:
            Logger.error("Settings", "gmnctk: bad index: "+which);
            return "custntaskthree";
        }
    }

    /**
     * Decides fullscreen from the stored "hideStatusBar" position (default 1): 3 hides everywhere,
     * 1 only in SceneEdit and SceneEditElement, 2 only in landscape, and 0 never. For example
     * value 2 in a portrait activity leaves the status bar visible. It only ever sets the flag and
     * never clears it.
     */
    public static void applyHideStatusBar(Activity a) {
        SharedPreferences prefs = StringUtils.getPrefs(a);

        int hide = prefs.getInt("hideStatusBar", 1);
        boolean hideStatusBar = (hide == 3) ||
                (hide == 1 && (a.getClass() == SceneEdit.class || a.getClass() == SceneEditElement.class)) ||
                (hide == 2 && StringUtils.isLandscape(a));

        if (hideStatusBar)
            a.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static boolean isSaveMemory(Context ctx) {
        return StringUtils.getPrefs(ctx).getBoolean("saveMemory", true);
    }

    /**
     * Reads "anm", the key of check box index 13, with the same default of true.
     */
    public static boolean isCustomNotificationOn(Context c) {
        return StringUtils.getPrefs(c).getBoolean("anm", true);
    }

    /**
     * Bits set while this screen is open: 0x01 text size, 0x02 monitor settings, 0x04 logging and
     * debug boxes, 0x08 show enable, 0x10 language, 0x20 orientation, 0x40 change track, 0x80
     * theme, 0x100 beginner mode, 0x200 drag mode.
     */
    public static final int getChangedFlags() { return changedFlags; }

    public static boolean isNewCellApi(Context c) {
        return StringUtils.getPrefs(c).getBoolean("newCellApi", false);
    }

    public static boolean isMonitorNotActions(Context c) {
        return StringUtils.getPrefs(c).getBoolean("notactions", true);
    }
    public static boolean isHapticEnabled(Context c) {
        return StringUtils.getPrefs(c).getBoolean("sHapt", true);
    }
    public static boolean isAndroidBackups(Context c) {
        return StringUtils.getPrefs(c).getBoolean("androidBackups", false);
    }
    public static boolean isSigMotion(Context c) {
        return StringUtils.getPrefs(c).getBoolean("sigmotion", false);
    }

    /**
     * The spinner position saved under "clock_alarm" is compared with the enum ordinal, so
     * position n means the n-th ClockAlarmMode constant and the spinner's entries must keep that
     * order.
     */
    public static boolean isClockAlarmAlways(Context con) {
        return StringUtils.getPrefs(con).getInt("clock_alarm", ClockAlarms.DEFAULT_MODE) ==
                ClockAlarmMode.Always.ordinal();
    }

    public static boolean isClockAlarmWhenOff(Context con) {
        return StringUtils.getPrefs(con).getInt("clock_alarm", ClockAlarms.DEFAULT_MODE) ==
                ClockAlarmMode.WhenOff.ordinal();
    }

    public static void noop() {}

    /**
     * Validates every field and commits the editor only if all checks pass, so a failure leaves
     * stored preferences as they were while the user fixes the field. After a commit it may still
     * stop at the lock warning dialog; otherwise it sets RESULT_OK and finishes. The result tells
     * whether the activity is finishing, which onKeyDown uses to decide whether to swallow the
     * back key.
     */
    final boolean saveSettings() {
        boolean ok = true;

        SharedPreferences.Editor editor = prefs.edit();

        // First pass over editIds: every edit must be non-empty and parse as a positive number,
        // a whole one except in gesture_match_radius_edit. Only focus_time_edit may be zero. The
        // first failure flashes an error naming the field and stops the loop.
        for (int i=0; i<editIds.length; i++) {
            int eid = editIds[i];
            String val = StringUtils.textOf((TextView)findViewById(eid));

            if (val.length() == 0) {
                StringUtils.flashError(this, 1791, ResourceArrays.getString(this, editLabelIds[i]));
                ok = false;
                break;
            }

            // Focus time is the one field that may be 0; for example "0" in wifi_check_time_edit
            // fails because tv > 0.0 is false and zeroOK is false.
            boolean zeroOK = eid == R.id.focus_time_edit;
            Double tv = StringUtils.parseDouble(val);
            boolean validNum = (tv != null && (tv > 0.0 || zeroOK)
                    && (eid == R.id.gesture_match_radius_edit || StringUtils.toInteger(val) != null));

            if (!validNum) {
                StringUtils.flashError(this, 1651, ResourceArrays.getString(this, editLabelIds[i]));
                ok = false;
                break;
            }
        }

        // From here each check only clears ok and flashes an error; the later puts still run, but
        // the commit below is skipped, so nothing is stored when any one check fails.
        if (ok) {
            for (int i=0; i<3; i++) {
                // A changed slot name sets 0x02 even if a later check fails and nothing is
                // committed.
                if (!StringUtils.textOf(customNotTaskEdits[i]).equals(prefs.getString(customNotTaskKey(i), "")))
                    changedFlags |= 0x02;
                editor.putString(customNotTaskKey(i), StringUtils.textOf(customNotTaskEdits[i]));
            }

            // Launch check periods below 100 are rejected: the default 1500 passes, 50 fails.
            long newPeriod = Long.parseLong(StringUtils.textOf(launchCheckTimeEdit));
            if (newPeriod >= 100)
                editor.putLong("lperiod", newPeriod);
            else {
                StringUtils.flashError(this, 166);
                ok = false;
            }

            long wifiPeriod = Long.parseLong(StringUtils.textOf(wifiCheckTimeEdit));
            long wifiTimeout = Long.parseLong(StringUtils.textOf(wifiCheckTimeoutEdit));

            long btPeriod = Long.parseLong(StringUtils.textOf(btCheckTimeEdit));
            long btTimeout = Long.parseLong(StringUtils.textOf(btCheckTimeoutEdit));

            long offTimeout = Long.parseLong(StringUtils.textOf(offCheckTimeoutEdit));
            long offPeriod = Long.parseLong(StringUtils.textOf(offCheckTimeEdit));

            // Ordered checks where only the first broken rule is reported and none of these six
            // values is stored. Each timeout must be at least 15 below its own period and below
            // the off timeout less 15. With the defaults (wifi 120/10, bt 120/15, off 600/60): 10
            // ≤ 105, 10 ≤ 45, 15 ≤ 105, 15 ≤ 45, 60 ≤ 595 and 600 ≥ 25, so all pass.
            int minCheckPeriod=25;
            if (wifiPeriod < minCheckPeriod) {
                StringUtils.flashText(this, ResourceArrays.getString(this, 348)+" "+minCheckPeriod);
                ok = false;
            } else if (wifiTimeout > wifiPeriod-15l) {
                StringUtils.flashError(this, 866);
                ok = false;
            } else if (wifiTimeout > offTimeout-15l) {
                StringUtils.flashError(this, 1273);
                ok = false;
            } else if (btPeriod < minCheckPeriod) {
                StringUtils.flashError(this, 378, minCheckPeriod);
                ok = false;
            } else if (btTimeout > btPeriod-15l) {
                StringUtils.flashError(this, 1235);
                ok = false;
            } else if (btTimeout > offTimeout-15l) {
                StringUtils.flashError(this, 1054);
                ok = false;
            } else if (offTimeout > offPeriod-5l) {
                StringUtils.flashError(this, 1643);
                ok = false;
            } else if (offPeriod < minCheckPeriod) {
                StringUtils.flashText(this, ResourceArrays.getString(this, 862)+" "+minCheckPeriod);
                ok = false;
            } else {
                editor.putLong("sows", offTimeout);

                editor.putLong("wfpiod", wifiPeriod);
                editor.putLong("wip", wifiTimeout);

                editor.putLong("btpiod", btPeriod);
                editor.putLong("bttp", btTimeout);

                editor.putLong("lfdd", offPeriod);
            }

            // The GPS timeout must be strictly below its period; the defaults 90 and 120 pass,
            // while equal values fail.
            long gpsPeriod = Long.parseLong(StringUtils.textOf(gpsCheckTimeEdit));
            long gpsTimeout = Long.parseLong(StringUtils.textOf(gpsCheckTimeoutEdit));
            if (gpsTimeout < gpsPeriod) {
                editor.putLong("guped", gpsPeriod);
                editor.putLong("gupt", gpsTimeout);
            } else {
                StringUtils.flashError(this, 1177);
                ok = false;
            }

            // An empty code together with lock all checked is rejected; an empty code with the box
            // clear is stored as empty.
            String lockCode = StringUtils.textOf(lockCodeEdit);
            boolean laeChecked = checkBoxes[9].isChecked();
            if (lockCode.length() == 0 && laeChecked) {
                StringUtils.flashError(this, 573);
                ok = false;
            } else {
                editor.putBoolean("lae", laeChecked);
                editor.putString("lcD", lockCode);
            }

            // Radius is the only value stored as a float, matching the first pass, which lets only
            // this field hold a fraction.
            editor.putFloat("accMR", Float.parseFloat(StringUtils.textOf(gestureRadiusEdit)));
            editor.putLong("acMSr", Long.parseLong(StringUtils.textOf(gestureSampleRateEdit)));
            editor.putLong("acrmd", Long.parseLong(StringUtils.textOf(gestureResetTimeEdit)));
            editor.putLong("luped", Long.parseLong(StringUtils.textOf(locCheckTimeEdit)));

            editor.putInt("kit", Integer.parseInt(StringUtils.textOf(iterationsEdit)));
            editor.putInt("csnipD", Integer.parseInt(StringUtils.textOf(focusTimeEdit)));

            // Assumes every box was bound; index i writes checkBoxKeys[i] from checkBoxes[i].
            for (int i=0; i<checkBoxes.length; i++)
                editor.putBoolean(checkBoxKeys[i], checkBoxes[i].isChecked());

            // Stores the algorithm name rather than its position; loadEditValues turns it back
            // into a position with indexOf over the same array.
            editor.putString("kcph", ResourceArrays.getStringArray(this, 65)[algorithmSpinner.getSelectedItemPosition()]);

            // The language is saved as the short code at the spinner's position in
            // languages_short, so that array and the spinner's entries must list languages in the
            // same order.
            String[] languageCodes = ResourceArrays.getStringArray(this, R.array.languages_short);
            editor.putString("lang", languageCodes[langSpinner.getSelectedItemPosition()]);

            // Stored as positions; applyOrientation and applyHideStatusBar interpret these exact
            // numbers.
            editor.putInt("uiori", orientationSpinner.getSelectedItemPosition());
            editor.putInt("oss", oriSensitivitySpinner.getSelectedItemPosition());

            editor.putInt("hideStatusBar", hideStatusBarSpinner.getSelectedItemPosition());
            editor.putInt("dragMode", dragModeSpinner.getSelectedItemPosition());
            editor.putInt("theme", themeSpinner.getSelectedItemPosition());

            editor.putInt("clock_alarm", clockAlarmSpinner.getSelectedItemPosition());

            editor.putInt("sbl", customPulldownSpinner.getSelectedItemPosition());
            editor.putInt("lph", changeTrackSpinner.getSelectedItemPosition());
            editor.putString("cust_notification", customNotification);

            editor.putInt("ups", updateCheckSpinner.getSelectedItemPosition());
            editor.putInt("accelWhenOff", accelWhenOffSpinner.getSelectedItemPosition());
            editor.putInt("proxWhenOff", proxWhenOffSpinner.getSelectedItemPosition());
            editor.putInt("lightWhenOff", lightWhenOffSpinner.getSelectedItemPosition());
            editor.putInt("magnetWhenOff", magnetWhenOffSpinner.getSelectedItemPosition());
            editor.putInt("pressureWhenOff", pressureWhenOffSpinner.getSelectedItemPosition());
            editor.putInt("tempWhenOff", tempWhenOffSpinner.getSelectedItemPosition());
            editor.putInt("stepsWhenOff", stepsWhenOffSpinner.getSelectedItemPosition());
            editor.putInt("humidityWhenOff", humidityWhenOffSpinner.getSelectedItemPosition());

            // Old priority is read before the commit so widgets are refreshed only when the value
            // actually changes.
            int oldWidgetPriority = prefs.getInt("wtp", 7);
            editor.putInt("wtp", widgetPrioritySeeker.getProgress());
            editor.putInt("mqt", maxTasksSeeker.getProgress());
            editor.putInt("apl", autoCollapseSeeker.getProgress());

            // Stored size is 8 plus the seek bar position; for example progress 9 stores 17, the
            // default read back in loadSeekBarsAndSpinners.
            editor.putInt("pTs", 8+profileTextSizeSeeker.getProgress());

            if (ok) {
                editor.commit();

                if (widgetPrioritySeeker.getProgress() != oldWidgetPriority) TaskerAppWidgetConfigure.updateWidgets(this);
            }
        }

        if (ok) {
            // Warns only when a code is now stored and was not present on entry or not yet
            // accepted; returning false keeps the screen open, and the save is repeated after
            // LockWarningCallback runs.
            if (!lockWarningAcknowledged && prefs.getString("lcD", "").length() > 0) {
                ConfirmDialog.create(this, new LockWarningCallback(this),
                        1164,
                        ResourceArrays.getString(this, 318),
                        R.string.button_label_ok, R.string.button_label_cancel, -1, 196).showIn(this);

                ok = false;
            } else {
                // default list margin width if not yet set
                editor = null;
                // Writes a default of 20 for "listMarginWidthPercent" only when the key has never
                // been set; the editor is created lazily, so no commit happens otherwise.
                if (!prefs.contains("listMarginWidthPercent")) {
                    if (editor == null) editor = prefs.edit();
                    editor.putInt("listMarginWidthPercent", 20);
                }
                if (editor != null) editor.commit();

                // Bit 0x02 marks settings the monitor depends on; only then is the monitor asked
                // to check again.
                if ((changedFlags & 0x02) != 0)
                    MonitorService.checkAgain();
                setResult(RESULT_OK, null);
                finish();
            }
        }

        return ok;
    }

    /**
     * Hides the download button when the help file for the selected language exists; when
     * getLangDir gives null the file counts as present, so the button is hidden as well.
     */
    final void updateLangDownloadVisibility() {
        String[] languageCodes = ResourceArrays.getStringArray(this, R.array.languages_short);

        final String lang = languageCodes[langSpinner.getSelectedItemPosition()];

        File langDir = HTMLView.getLangDir(lang);
        boolean langFileExists = true;
        if (langDir != null) {
            String langFileName = HTMLView.getLangFileName(getResources(), lang);
            File langFile = new File(langDir, langFileName);
            langFileExists = langFile.exists();
        }

        langDownloadButton.setVisibility(langFileExists ? View.GONE : View.VISIBLE);
    }


    /**
     * Shows a one-time help only for the transparent icon combined with pulldown position 0 on API
     * levels below 16; any other combination does nothing.
     */
    final void checkTransparentIcon() {
        if (customNotification.equals("icon_transparent")) {
            boolean invis = customPulldownSpinner.getSelectedItemPosition() == 0;
            if (invis) {
                int api = StringUtils.getSdkVersion();
                if (api < 16)
                    UsageCounter.showHelpOnce(this, 49);
            }
        }
    }

    /**
     * Unregisters the download receiver and dismisses the progress dialog if present, nulling each
     * field so a repeat call does nothing.
     */
    final void releaseDialogs() {
        if (taskerReceiver != null) {
            unregisterReceiver(taskerReceiver);
            taskerReceiver = null;
        }

        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Does nothing unless calibration is running; sensorManager being non-null is the running
     * marker, so it is cleared after unregistering, and the stored orientation replaces the
     * NOSENSOR lock.
     */
    private void stopSensorCalibration() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this) ;
            sensorManager = null;
            applyOrientation(this);
        }
    }

    /**
     * Finds and wires widgets read by saveSettings and the load methods; these lookups search the
     * whole activity without null checks, so every view used must already be in the pager when
     * this runs.
     */
    public final void bindViews() {
        calibrateButton=(Button)findViewById(R.id.button_gesture_calibrate);
        calibrateButton.setOnClickListener(this);
        calibrateButton.setText(ResourceArrays.getString(this, 1363));

        notIconView=(ImageView)findViewById(R.id.not_icon);
        notIconView.setOnClickListener(this);

        // Each choose button gets its own listener carrying its slot index 0 to 2.
        for (int i=0; i < 3; i++) {
            int id = customNotTaskChooseIds[i];
            findViewById(id).setOnClickListener(new CustomNotTaskChooseListener(this, i));
        }

        oriSensitivitySpinner = (Spinner)findViewById(R.id.ori_sensitivity_spinner);
        oriSensitivitySpinner.setAdapter(StringUtils.arrayAdapter(this, 89));

        pressureWhenOffSpinner = (Spinner)findViewById(R.id.pressure_when_off_spinner);
        // Every "when off" spinner uses getYesNoOptions, so each stores a position 0 to 3.
        pressureWhenOffSpinner.setAdapter(StringUtils.stringAdapter(this, getYesNoOptions(getResources())));

        tempWhenOffSpinner = (Spinner)findViewById(R.id.temp_when_off_spinner);
        tempWhenOffSpinner.setAdapter(StringUtils.stringAdapter(this, getYesNoOptions(getResources())));

        stepsWhenOffSpinner = (Spinner)findViewById(R.id.step_when_off_spinner);
        stepsWhenOffSpinner.setAdapter(StringUtils.stringAdapter(this, getYesNoOptions(getResources())));

        humidityWhenOffSpinner = (Spinner)findViewById(R.id.humidity_when_off_spinner);
        humidityWhenOffSpinner.setAdapter(StringUtils.stringAdapter(this, getYesNoOptions(getResources())));

        accelWhenOffSpinner = (Spinner)findViewById(R.id.accel_when_off_spinner);
        accelWhenOffSpinner.setAdapter(StringUtils.stringAdapter(this, getYesNoOptions(getResources())));

        lightWhenOffSpinner = (Spinner)findViewById(R.id.light_when_off_spinner);
        lightWhenOffSpinner.setAdapter(StringUtils.stringAdapter(this, getYesNoOptions(getResources())));

        magnetWhenOffSpinner = (Spinner)findViewById(R.id.magnet_when_off_spinner);
        magnetWhenOffSpinner.setAdapter(StringUtils.stringAdapter(this, getYesNoOptions(getResources())));

        proxWhenOffSpinner = (Spinner)findViewById(R.id.prox_when_off_spinner);
        proxWhenOffSpinner.setAdapter(StringUtils.stringAdapter(this, getYesNoOptions(getResources())));

        customPulldownSpinner = (Spinner)findViewById(R.id.custom_pulldown_spinner);
        customPulldownSpinner.setAdapter(StringUtils.arrayAdapter(this, 53));

        launchCheckTimeEdit = (EditText)findViewById(R.id.launch_check_time_edit);
        for (int i=0; i<3; i++)
            customNotTaskEdits[i] = (EditText)findViewById(customNotTaskEditIds[i]);

        // Non-advanced users see a hint in the first slot only.
        if (!UserLevel.isAdvanced(this))
            customNotTaskEdits[0].setHint(ResourceArrays.getString(this, 380));

        locCheckTimeEdit = (EditText)findViewById(R.id.loc_check_time_edit);
        gpsCheckTimeEdit = (EditText)findViewById(R.id.gps_check_time_edit);
        gpsCheckTimeoutEdit = (EditText)findViewById(R.id.gps_check_timeout_edit);
        wifiCheckTimeEdit = (EditText)findViewById(R.id.wifi_check_time_edit);
        wifiCheckTimeoutEdit = (EditText)findViewById(R.id.wifi_check_timeout_edit);
        btCheckTimeEdit = (EditText)findViewById(R.id.bt_check_time_edit);
        btCheckTimeoutEdit = (EditText)findViewById(R.id.bt_check_timeout_edit);

        offCheckTimeEdit = (EditText)findViewById(R.id.off_check_time_edit);
        offCheckTimeoutEdit = (EditText)findViewById(R.id.off_check_timeout_edit);

        gestureRadiusEdit = (EditText)findViewById(R.id.gesture_match_radius_edit);
        gestureSampleRateEdit = (EditText)findViewById(R.id.gesture_match_sample_rate_initial_edit);
        gestureResetTimeEdit = (EditText)findViewById(R.id.gesture_match_reset_time_edit);

        clockAlarmSpinner = (Spinner) findViewById(R.id.clock_alarms_spinner);
        clockAlarmSpinner.setAdapter(StringUtils.stringAdapter(this, TimeSpan.getHelpStrings(getResources())));
    }

    /**
     * Fills the labels found in one tab, pairing labelViewIds[i] with labelTextIds[i]; labels on
     * other tabs are left for their own call.
     */
    public final void setLabelTexts(ScrollView tab) {
        for (int i=0; i<labelViewIds.length; i++) {
            TextView t = (TextView)tab.findViewById(labelViewIds[i]);
            if (t != null)
                t.setText(ResourceArrays.getText(this, labelTextIds[i]));
        }
    }

    /**
     * Widget priority ranges 0 to 50 and is saved as "wtp"; the max tasks seek bar keeps the
     * maximum set in its layout.
     */
    public final void bindSeekBarsAndEdits() {
        widgetPrioritySeeker = (SeekBar)findViewById(R.id.widget_priority_seeker);
        widgetPrioritySeeker.setMax(50);
        widgetPrioritySeeker.setOnSeekBarChangeListener(this);
        widgetPriorityValueView = (TextView)findViewById(R.id.widget_priority_value);

        maxTasksSeeker = (SeekBar)findViewById(R.id.max_tasks_seeker);
        maxTasksSeeker.setOnSeekBarChangeListener(this);
        maxTasksValueView = (TextView)findViewById(R.id.max_tasks_value);

        algorithmSpinner = (Spinner)findViewById(R.id.algorithm_spinner);
        algorithmSpinner.setAdapter(StringUtils.arrayAdapter(this, 80));

        iterationsEdit = (EditText)findViewById(R.id.iterations_edit);
        focusTimeEdit = (EditText)findViewById(R.id.focus_time_edit);

        StringUtils.ensureInit();
    }

    /**
     * Routes every help button present in this tab to onClick, which maps the button id to its
     * help arguments.
     */
    public final void setHelpButtonListeners(ScrollView tab) {
        for (int i = 0; i < helpButtonIds.length; i++) {
            ImageButton ib = (ImageButton) tab.findViewById(helpButtonIds[i]);
            if (ib != null) ib.setOnClickListener(this);
        }
    }

    /**
     * Shows the update check row and shows or hides the factory views together, depending on
     * AppFactory availability.
     */
    public final void bindUpdateViews() {
        updateCheckSpinner = (Spinner)findViewById(R.id.update_check_spinner);
        updateCheckSpinner.setAdapter(StringUtils.arrayAdapter(this, 20));

        changeTrackSpinner = (Spinner)findViewById(R.id.change_track_spinner);
        changeTrackSpinner.setAdapter(StringUtils.arrayAdapter(this, 45));
        findViewById(R.id.update_check_layout).setVisibility(View.VISIBLE);

        int vis = AppFactory.isAvailable(this) ?
                View.VISIBLE : View.GONE;

        for (int id : factoryViewIds)
            findViewById(id).setVisibility(vis);
    }

    /**
     * Binds only the boxes present in this tab; each click reaches onClick, which identifies the
     * box by comparing it with the checkBoxes entries.
     */
    public final void bindCheckBoxes(ScrollView tab) {
        for (int i=0; i<checkBoxIds.length; i++) {
            CheckBox cb = (CheckBox)tab.findViewById(checkBoxIds[i]);
            if (cb != null) {
                checkBoxes[i] = cb;
                checkBoxes[i].setOnClickListener(this);
            }
        }
    }

    /**
     * Reverse of the matching saves in saveSettings: text size subtracts the offset of 8, so the
     * default 17 shows progress 9, and the language is matched to a spinner position through
     * getLangIndex.
     */
    public final void loadSeekBarsAndSpinners() {
        autoCollapseSeeker.setProgress(prefs.getInt("apl", 4));
        profileTextSizeSeeker.setProgress(prefs.getInt("pTs", 17)-8);

        langSpinner.setSelection(HTMLView.getLangIndex(getResources(), LangUtils.getLanguage(prefs)));

        orientationSpinner.setSelection(prefs.getInt("uiori",0));
        hideStatusBarSpinner.setSelection(prefs.getInt("hideStatusBar", 1));
        dragModeSpinner.setSelection(prefs.getInt("dragMode", 1));
        themeSpinner.setSelection(prefs.getInt("theme", DefaultTheme.INDEX));

        lockCodeEdit.setText(prefs.getString("lcD", ""));
    }

    /**
     * Defaults here must match what saveSettings checks; for example wifi 120/10 and off 600/60
     * satisfy its ordering rules, so saving an untouched screen passes.
     */
    public final void loadTimeValues() {
        clockAlarmSpinner.setSelection(prefs.getInt("clock_alarm", ClockAlarms.DEFAULT_MODE));

        customNotification = prefs.getString("cust_notification",
            MonitorService.getDefaultIconName(this));

        // The icon is found by its drawable name in this package, so customNotification must hold
        // a drawable resource name.
        notIconView.setImageResource(getResources().getIdentifier(
            customNotification, "drawable", getPackageName()));

        gestureRadiusEdit.setText(Float.toString(prefs.getFloat("accMR", 3.5f)));
        gestureSampleRateEdit.setText(Long.toString(prefs.getLong("acMSr", 300)));
        gestureResetTimeEdit.setText(Long.toString(prefs.getLong("acrmd", 1200)));

        launchCheckTimeEdit.setText(Long.toString(prefs.getLong("lperiod", 1500)));

        for (int i=0; i<3; i++)
            customNotTaskEdits[i].setText(prefs.getString(customNotTaskKey(i), ""));

        locCheckTimeEdit.setText(Long.toString(prefs.getLong("luped", 30)));
        gpsCheckTimeEdit.setText(Long.toString(prefs.getLong("guped", 120)));
        gpsCheckTimeoutEdit.setText(Long.toString(prefs.getLong("gupt", 90)));
        wifiCheckTimeEdit.setText(Long.toString(prefs.getLong("wfpiod", 120)));
        wifiCheckTimeoutEdit.setText(Long.toString(prefs.getLong("wip", 10)));

        btCheckTimeEdit.setText(Long.toString(prefs.getLong("btpiod", 120)));
        btCheckTimeoutEdit.setText(Long.toString(prefs.getLong("bttp", 15)));

        offCheckTimeEdit.setText(Long.toString(prefs.getLong("lfdd", 600)));
        offCheckTimeoutEdit.setText(Long.toString(prefs.getLong("sows", 60)));

        oriSensitivitySpinner.setSelection(prefs.getInt("oss", 0));

        customPulldownSpinner.setSelection(prefs.getInt("sbl", 0));

        proxWhenOffSpinner.setSelection(prefs.getInt("proxWhenOff", 1));
        accelWhenOffSpinner.setSelection(prefs.getInt("accelWhenOff", 1));
        lightWhenOffSpinner.setSelection(prefs.getInt("lightWhenOff", 1));
        magnetWhenOffSpinner.setSelection(prefs.getInt("magnetWhenOff", 2));

        pressureWhenOffSpinner.setSelection(prefs.getInt("pressureWhenOff", 1));
        tempWhenOffSpinner.setSelection(prefs.getInt("tempWhenOff", 2));
        stepsWhenOffSpinner.setSelection(prefs.getInt("stepsWhenOff", 2));
        humidityWhenOffSpinner.setSelection(prefs.getInt("humidityWhenOff", 2));

        // Hides sections the device cannot use: custom notification tasks without
        // NotificationFeatures support, ac_layout when alarm clocks cannot be set, and sm_layout
        // without a significant-motion sensor.
        if (NotificationFeatures.isSupported()) {
            setMonitorNotActionsVisible(isMonitorNotActions(this));
        } else
            findViewById(R.id.custom_not_task_layout).setVisibility(View.GONE);

        if (!AlarmManagerReflector.canSetAlarmClock())
            findViewById(R.id.ac_layout).setVisibility(View.GONE);

        if (!SensorUtils.hasSignificantMotion(this))
            findViewById(R.id.sm_layout).setVisibility(View.GONE);
    }

    /**
     * Defaults are 1001 iterations, focus time 2, widget priority 7 and 10 max tasks; the stored
     * algorithm name is turned back into a spinner position.
     */
    public final void loadEditValues() {
        iterationsEdit.setText(Integer.toString(prefs.getInt("kit", 1001)));
        focusTimeEdit.setText(Integer.toString(prefs.getInt("csnipD",2)));

        widgetPrioritySeeker.setProgress(prefs.getInt("wtp", 7));
        maxTasksSeeker.setProgress(prefs.getInt("mqt", 10));

        algorithmSpinner.setSelection(
                StringUtils.indexOf(
                        prefs.getString("kcph", "PBEWithMD5And128BitAES-CBC-OpenSSL"),
                        ResourceArrays.getStringArray(this, 65)));
    }

    public final void loadUpdateAndTrackSpinners() {
        updateCheckSpinner.setSelection(prefs.getInt("ups", 4));
        changeTrackSpinner.setSelection(prefs.getInt("lph", 0));
    }


    /**
     * Boxes not bound stay untouched; a key absent from the preferences takes checkBoxDefaults at
     * the same index.
     */
    public final void loadCheckBoxes() {
        for (int i=0; i<checkBoxes.length; i++) {
            if (checkBoxes[i] != null)
                checkBoxes[i].setChecked(prefs.getBoolean(checkBoxKeys[i], checkBoxDefaults[i]));
        }
    }

    /**
     * Divider colour comes from the current theme; views not found are skipped.
     */
    public final void applyDividerColor() {
        int dividerColor = getResources().getColor(
                ThemeUtils.getDividerColorRes(this));

        for (int i : dividerIds) {
            View v = findViewById(i);
            if (v != null) v.setBackgroundColor(dividerColor);
        }
    }

    /**
     * Each edit gets a new watcher; ids not found are skipped.
     */
    public final void addTimeTextWatchers() {
        for (int id : timeEditIds) {
            EditText editText = (EditText) findViewById(id);
            if (editText != null) {
                editText.addTextChangedListener(new TimeTextWatcher(this));
            }
        }
    }

    /**
     * Shows or hides monitor_not_actions_content; called at load time with the stored value and on
     * every click of that box.
     */
    private void setMonitorNotActionsVisible(boolean v) {
        findViewById(R.id.monitor_not_actions_content).setVisibility(
            v ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Identifies the clicked view by comparing it with fixed check box slots and widget fields in
     * order, then falls back to the help buttons by id. Branches that alter monitor, logging or
     * display behaviour OR the matching bit into changedFlags.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        // Toggling monitor-notification actions shows or hides its content and marks the monitor
        // bit.
        if (checkBoxes[21].equals(v)) {
            setMonitorNotActionsVisible(((CheckBox)v).isChecked());
            changedFlags |= 0x02;
        }

        else if (checkBoxes[0].equals(v)) {
            changedFlags |= 0x04;
            UsageCounter.countAndNotify(this, 1, 1644, 1);
        }

        else if (checkBoxes[17].equals(v)) {
            // Beginner mode cannot be switched on with more than one project: the box is unchecked
            // again and no flag is set. Otherwise bit 0x100 is set and the option layouts are
            // hidden while checked and shown when cleared.
            if (checkBoxes[17].isChecked() && TaskerData.getInstance(this).getProjectCount() > 1) {
                StringUtils.flashLong(this, 1242);
                checkBoxes[17].setChecked(false);
            } else {
                changedFlags |= 0x100;

                boolean showOptions = !checkBoxes[17].isChecked();
                for (View layout : optionLayouts)
                    layout.setVisibility(showOptions ? View.VISIBLE : View.GONE);
            }
        }

        else if (checkBoxes[3].equals(v))
            changedFlags |= 0x04;

        else if (checkBoxes[2].equals(v)) {
            changedFlags |= 0x04;
            UsageCounter.countAndNotify(this, 1, 492, 1);
        }

        else if (checkBoxes[4].equals(v))
            changedFlags |= 0x02;

        else if (checkBoxes[14].equals(v))
            changedFlags |= 0x08;

        else if (notIconView.equals(v)) {
            IconPicker.create(new IconChosenCallback(this)).showIn(this);
        }

        else if (calibrateButton.equals(v)) {
            // Starts gesture calibration: the accelerometer is registered at the fastest rate, the
            // screen is locked against rotation during the movement, and the start time and peak
            // are reset; onSensorChanged ends the run after four seconds.
            sensorManager = (SensorManager)ServiceLocator.getService(this, Context.SENSOR_SERVICE, "Settings", "cal");

            if (sensorManager == null)
                StringUtils.flashError(this, 1865);
            else {
                Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

                if (sensor == null) {
                    // Clearing sensorManager keeps stopSensorCalibration from treating calibration
                    // as running.
                    sensorManager = null;

                    StringUtils.flashError(this, 1806, ResourceArrays.getString(this, 1060));
                } else {
                    if (sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_FASTEST)) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
                        gestureStartTime = System.currentTimeMillis();
                        maxGestureAccel = 0.0f;
                        StringUtils.flashLong(this, 178);
                    } else
                        StringUtils.flashError(this, 1806, ResourceArrays.getString(this, 1060));
                }
            }

            // The monitor bit is set whether or not calibration started.
            changedFlags |= 0x02;
        }

        else if (checkBoxes[8].equals(v))
            UsageCounter.showHelpOnce(this, 101);

        else if (langDownloadButton.equals(v)) {
            // The button is hidden during the download and shown again if the start fails. Any
            // earlier receiver and dialog are released first so only one download is tracked, and
            // the progress dialog is created only if none exists.
            langDownloadButton.setVisibility(View.GONE);

            int langSel = langSpinner.getSelectedItemPosition();
            String[] languageCodes = ResourceArrays.getStringArray(this, R.array.languages_short);
            final String lang = languageCodes[langSel];

            releaseDialogs();

            taskerReceiver = new LangDownloadReceiver(this);
            registerReceiver(taskerReceiver, TaskerIntent.getCompletionFilter(ResourceArrays.getString(this, 1216)));

            if (HTMLView.startLangDownload(this, lang)) {
                if (progressDialog == null)
                    progressDialog = HTMLView.createProgressDialog(this);
            } else
                langDownloadButton.setVisibility(View.VISIBLE);
        } else {
            // Any other view is treated as a possible help button; -1 means the id is not one, and
            // the click is ignored.
            int buttonIndex = StringUtils.indexOf(viewId, helpButtonIds);
            if (buttonIndex != -1)
                ServiceLocator.showHelp(this, helpActionIds[buttonIndex],
                    helpActionValues[buttonIndex]);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Cancelled until saveSettings sets RESULT_OK, so leaving by revert or any path other than
        // a successful save reports a cancel.
        setResult(RESULT_CANCELED);
        super.onCreate(savedInstanceState);

        // Guards the index lookup into the help arrays in onClick.
        if (helpButtonIds.length != helpActionValues.length) {
            Logger.error("Settings", "bad internal data");
            finish();
        } else {
            tabPager = new ViewPager(this);
            int padLeft = getResources().getDimensionPixelSize(R.dimen.args_edit_padding_left);
            int padRight = getResources().getDimensionPixelSize(R.dimen.args_edit_padding_right);
            tabPager.setPadding(padLeft,0,padRight,0);
            // With four tabs, a limit of 3 keeps every other page alive from any selected page, so
            // widgets on other tabs stay reachable for saveSettings and onClick.
            tabPager.setOffscreenPageLimit(3);

            tabPager.setId(R.id.root_layout);
            setContentView(tabPager);
            
            tabAdapter = new SettingsTabAdapter(this, this, tabPager);

            ActionBarUtils.setup(this, false).setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

            // use last tab unless previously specified
            int tabNo = getIntent().getIntExtra("tno", -1);
            if (tabNo == -1) {
                // Without a "tno" extra, the tab last saved by onPause is reopened, or the first
                // tab when none was saved.
                tabNo = getSharedPreferences(PrefFiles.UI_STATE, Context.MODE_PRIVATE).getInt("slTab", 0);
            }

            final ActionBar actionBar = getActionBar();
            for (int tab=0; tab<tabLayoutIds.length; tab++) {
                ActionBar.Tab barTab = actionBar.newTab().setText(ResourceArrays.getString(this, tabTitleIds[tab]));

                tabAdapter.addTab(barTab);
            }

            tabAdapter.notifyDataSetChanged();
            actionBar.setSelectedNavigationItem(tabNo);
            setTitle(ResourceArrays.getString(this, 354));

            // The static mask outlives the activity, so each opening starts from 0.
            changedFlags = 0;

            prefs = StringUtils.getPrefs(this);

            // Snapshot taken before any widget edit, for the revert entry.
            initialPrefs = new Bundle();
            copyPrefsToBundle(prefs, initialPrefs);

            lockWarningAcknowledged = prefs.getString("lcD", "").length() > 0;
        }
    }

    /**
     * Adds reset (2), the gestures page (0) and the help index (1) after the items from
     * ActionBarUtils; onOptionsItemSelected handles these ids and also 3.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu ) {
        super.onCreateOptionsMenu(menu);

        ActionBarUtils.addMenuItems(this, 3, menu);
        menu.add(0, 2, 0, ResourceArrays.getString(this, 1536));
        menu.add(0, 0, 0, ResourceArrays.getString(this, 1987));
        menu.add(0, 1, 0, ResourceArrays.getString(this, 425));

        return true;
    }

    /**
     * The receiver and dialog were already released in onPause, so here their references are only
     * dropped.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        tabPager = null;

        tabAdapter.release();
        tabAdapter = null;

        initialPrefs = null;
        taskerReceiver = null;
        progressDialog = null;
        calibrateButton = null;
        prefs = null;
    }

    /**
     * Sets a change bit only when the new position differs from the one recorded on entry; the
     * pulldown also checks the transparent icon rule, and the theme and language spinners show
     * one-time help.
     */
    @Override
    public void onItemSelected(AdapterView parent, View view, int position, long id) {
        int viewId = parent.getId();

        if (viewId == R.id.custom_pulldown_spinner) {
            if (position != initialPulldown) {
                changedFlags |= 0x02;
                checkTransparentIcon();
            }
        } else if (viewId == R.id.change_track_spinner) {
            if (position != initialChangeTrack) {
                changedFlags |= 0x40;
                // For example, with an initial track of 2, choosing 0 gives the first notice and
                // choosing 1 or 3 the second.
                if (position < initialChangeTrack && position != 1)
                    UsageCounter.countAndNotify(this, 1, 536, 1);
                else if (position != initialChangeTrack)
                    UsageCounter.countAndNotify(this, 1, 119, 1);
            }
        } else if (viewId == R.id.drag_mode_spinner) {
            if (position != initialDragMode)
                changedFlags |= 0x200;
        } else if (viewId == R.id.theme_spinner) {
            if (position != initialTheme) {
                changedFlags |= 0x80;
                UsageCounter.showHelpOnce(this, 424);
            }
        } else if (viewId == R.id.orientation_spinner) {
            if (position != initialOrientation)
                changedFlags |= 0x20;
        } else if (viewId == R.id.lang_spinner) {
            // Reads the spinner's own selection; the language bit is set, a warning is flashed
            // when the chosen language has no user guide text, and the download button is
            // refreshed for every selection.
            int langSel = langSpinner.getSelectedItemPosition();

            if (langSel != initialLang) {
                changedFlags |= 0x10;

                String help = HTMLView.getHelpForLangIndex(getResources(), langSel);

                if (!LangUtils.hasText(help))
                    StringUtils.flashWarningText(this, "Warning: no userguide for this language yet");
                else
                    UsageCounter.showHelpOnce(this, 789);
            }

            updateLangDownloadVisibility();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // back key
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A failed save consumes the back key so the screen stays open; on success
            // saveSettings has already called finish.
            if (!saveSettings())
                return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onNothingSelected(AdapterView parent) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ok=true;

        switch (item.getItemId()) {
        case android.R.id.home: {
            // The result is not checked; a failed save leaves the screen open with the error
            // already flashed.
            saveSettings();
            break;
        }

        case 0: {
            HTMLView.showPage(this, "gestures.html", -1, AppIdRouter.Inform);
            break;
        }

        case 1:
            HTMLView.showHelpPage(this, "index.html");
            break;

        case 3:
            // Revert: clears all preferences, rewrites the snapshot from onCreate type by type,
            // then finishes with RESULT_CANCELED still set. Keys created since onCreate, such as
            // "accMax" from calibration, are removed.
            if (initialPrefs != null) {
                Bundle bundle = initialPrefs;

                SharedPreferences.Editor editor = prefs.edit();

                editor.clear();

                String[] keys = bundle.keySet().toArray(new String[0]);
                for (String key : keys) {
                    Object obj = bundle.get(key);
                    if (obj instanceof Boolean)
                        editor.putBoolean(key, ((Boolean)obj).booleanValue());
                    else if (obj instanceof Float)
                        editor.putFloat(key, ((Float)obj).floatValue());
                    else if (obj instanceof Integer)
                        editor.putInt(key, ((Integer)obj).intValue());
                    else if (obj instanceof Long)
                        editor.putLong(key, ((Long)obj).longValue());
                    else if (obj instanceof String)
                        editor.putString(key, (String)obj);
                    else
                        Logger.error("Settings", "unhandled type set:string");
                }

                editor.commit();
            }

            finish();
            break;

        case 2: {
            // Reset: clears every preference, reloads each widget from its default, and marks all
            // ten change bits (1023 is 0x3FF).
            prefs.edit().clear().commit();

            loadSeekBarsAndSpinners();
            loadTimeValues();
            loadEditValues();
            loadUpdateAndTrackSpinners();
            loadCheckBoxes();

            changedFlags = 1023;

            break;
        }

        default:
            ok = false;
        }

        return ok;
    }

    @Override
    protected void onPause() {
        // Remembers the selected tab in the UI state file for the next onCreate, then ends
        // calibration and any download tracking so no listener outlives the pause.
        SharedPreferences prefs = getSharedPreferences(PrefFiles.UI_STATE, Context.MODE_PRIVATE);
        SharedPreferences.Editor e = prefs.edit();
        e.putInt("slTab",
               getActionBar().getSelectedNavigationIndex());
        e.commit();

        stopSensorCalibration();
        releaseDialogs();

        super.onPause();
    }

    /**
     * Updates the value label of the seek bar that moved; fromUser is not consulted, so a
     * setProgress that changes the position during loading also runs this.
     */
    @Override
    public void onProgressChanged(SeekBar seeker, int progress, boolean fromUser) {
        if (seeker.equals(widgetPrioritySeeker))
            widgetPriorityValueView.setText(Integer.toString(widgetPrioritySeeker.getProgress()));
        else if (seeker.equals(maxTasksSeeker))
            maxTasksValueView.setText(Integer.toString(maxTasksSeeker.getProgress()));
        else if (seeker.equals(autoCollapseSeeker))
            autoCollapseValueView.setText(Integer.toString(autoCollapseSeeker.getProgress()));

        else {
            // Any other seek bar is treated as the text size, shown with the offset of 8, and
            // marks bit 0x01.
            profileTextSizeValueView.setText(Integer.toString(8+profileTextSizeSeeker.getProgress()));
            changedFlags |= 0x01;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
    }

    /**
     * Tracks the largest absolute acceleration on any of the three axes since calibration started.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        final float x = event.values[0];
        final float y = event.values[1];
        final float z = event.values[2];

        if (Math.abs(x) > maxGestureAccel)
            maxGestureAccel = Math.abs(x);

        if (Math.abs(y) > maxGestureAccel)
            maxGestureAccel = Math.abs(y);

        if (Math.abs(z) > maxGestureAccel)
            maxGestureAccel = Math.abs(z);

        // calibration runs for four seconds
        if (System.currentTimeMillis() - gestureStartTime > 4000f) {
            // After four seconds calibration stops and the radius is set to a quarter of the peak;
            // for example a peak of 14.0 gives 3.5, the default radius.
            stopSensorCalibration();

            if (gestureRadiusEdit == null)
                Logger.warn("Settings", "gestureEnd: no radius edit field");
            else
                gestureRadiusEdit.setText(Float.toString(maxGestureAccel/4.0f));

            StringUtils.flash(this, 1354);

            // The peak is committed at once rather than through saveSettings, so it is stored even
            // if the screen is left without saving.
            if (prefs == null)
                Logger.warn("Settings", "gestureEnd: no settings");
            else
                prefs.edit().putFloat("accMax", maxGestureAccel).commit();

            // Marks the monitor bit, since the gesture radius has changed.
            changedFlags |= 0x02;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seeker) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seeker) {
    }
}
