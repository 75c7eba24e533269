/*
 * Holds view-less element settings (window kind, orientation mode, theme, color, title, subtitle,
 * prompt and a tags icon) as numbered parameters, plus action entries. Static tables map enum
 * ordinals to theme styles, orientation codes and option labels, so their order must follow the
 * enums. attachListeners only stores the callback. handleKey, fireIconClick and fireItemSelected
 * later use it to fire Key, IconClick and ItemSelected events with their variables. toData saves
 * the base parameters and then the entries.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import java.util.Set;

public class PropertiesElement extends BaseActionElement implements ElementContract
{
    /**
     * getThemeStyle indexes this table by ThemeMode.ordinal(), so entries must stay in the enum's
     * declaration order.
     */
    private static final int[] themeStyles =
    {
        android.R.style.Theme_DeviceDefault,
        R.style.Theme_Scene_DarkAB,
        R.style.Theme_Scene_LightAB,
    };
    private static final int[] themeLabelIds = { 335, 1783, 208 };

    static final int[] windowLabelIds = { 334, 1214, 1453 };

    /**
     * getModeCode indexes this by WindowMode.ordinal(); modeLabelIds pairs with it position by
     * position, and both have twelve entries.
     */
    private static final int[] orientationCodes = { -1, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10 };
    private static final int[] modeLabelIds = { 335, 500, 44, 1703, 42, 384, 482, 1962, 1097, 1112, 2003, 31 };

    private static final WindowMode defaultMode = WindowMode.Unspecified;

    private static final EventType[] events =
    {
        EventType.Key,
        EventType.IconClick,
        EventType.ItemSelected
    };

    private static final int[] featureIds =
    {
        0x6ea,
        0x48a,
        0x20a
    };

    private ElementCallback callback;

    public static boolean containsFlag(final int flag)
    {
        // This is a linear search over a freshly built array of the five key parameter indexes.
        return StringUtils.indexOf(flag, getKeyFlags()) != -1;
    }

    public static int getThemeStyle(final ThemeMode mode)
    {
        return themeStyles[mode.ordinal()];
    }

    public static int getModeCode(final WindowMode mode)
    {
        return orientationCodes[mode.ordinal()];
    }

    public final ActionItem getActionAt(final int index)
    {
        ActionItem result = null;

        // Returns null for an index outside the lists or for a list that holds no action.
        if ((index < getListCount()) && (index >= 0))
        {
            final ActionList list = getList(index);
            if (list.hasAction())
                result = list.getAction();
        }

        return result;
    }

    public static WindowType toWindowType(final WindowKind kind)
    {
        WindowType result = null;

        // A null kind falls back to Dialog. A kind not listed in the switch leaves the result
        // null.
        final WindowKind windowKind = (kind == null) ? getDefaultWindow() : kind;

        switch (windowKind)
        {
            case Activity:
            {
                result = WindowType.ActivityFullWindow;
                break;
            }

            case Dialog:
            {
                result = WindowType.Dialog;
                break;
            }

            case Overlay:
            {
                result = WindowType.Overlay;
                break;
            }
        }

        return result;
    }

    public static WindowMode getDefaultMode()
    {
        return defaultMode;
    }

    public static final String getTypeName()
    {
        return "Properties";
    }

    @Override
    protected final boolean isAllowed()
    {
        return true;
    }

    public final boolean handleKey(final int keyCode)
    {
        // Builds a short lowercase name, e.g. KEYCODE_VOLUME_UP becomes "volume_up".
        // keyCodeToString returns the bare number for unknown codes, and such names, or empty
        // ones, become "unknown".
        final String codeName = KeyEvent.keyCodeToString(keyCode);
        String shortName;

        if (TextUtils.isEmpty(codeName) || TextUtils.isDigitsOnly(codeName))
            shortName = "unknown";
        else if (codeName.startsWith("KEYCODE_"))
            shortName = codeName.substring(8);
        else
            shortName = codeName;
        shortName = shortName.toLowerCase();

        boolean consume = false, match = true;

        // Without a Key event spec, the event always fires and the key is not consumed. With one,
        // a slash-separated key list must contain the key, and consumption then follows the
        // filter.
        if (hasEventSpec(EventType.Key))
        {
            match = false;

            final KeyEventFilter filter = (KeyEventFilter)getEventSpec(EventType.Key);

            if (filter.hasKeyList())
            {
                final String[] keyNameList = filter.getKeyList().split("/");
                final int keyNameCount = keyNameList.length;

                for (int index = 0; index < keyNameCount; index++)
                {
                    // Each listed name is uppercased and tried as given, then with a KEYCODE_
                    // prefix, since keyCodeFromString returns 0 for an unrecognized name. This way
                    // both "back" and "KEYCODE_BACK" match the back key.
                    String keyName = keyNameList[index].toUpperCase();

                    int matchKeyCode = KeyEvent.keyCodeFromString(keyName);
                    if (matchKeyCode == 0)
                        matchKeyCode = KeyEvent.keyCodeFromString("KEYCODE_" + keyName);
                    if (matchKeyCode == keyCode)
                    {
                        match = true;
                        break;
                    }
                }
            }
            else
                match = true;

            if (match)
                consume = filter.consumesKey();
        }

        if (match)
        {
            fireEvent(callback, EventType.Key, new VariableValue("%key_code", keyCode),
                new VariableValue("%key_name", shortName));
        }

        // The result tells the caller whether the key press should be consumed.
        return consume;
    }

    @Override
    protected final void reset()
    {
    }

    public final void setColor(final int color)
    {
        setParam(PI_COLOR, ColorUtils.toColorString(color));
    }

    public final void setWindowMode(final int windowMode)
    {
        setParam(PI_WINDOW, windowMode);
    }

    public static WindowKind getDefaultWindow()
    {
        return WindowKind.Dialog;
    }

    public static int[] getKeyFlags()
    {
        // A new array is built on every call, so callers may modify it freely.
        return new int[]{PI_THEME, PI_TITLE, PI_SUBTITLE, PI_TAGS, PI_PROMPT};
    }

    public static ThemeMode getDefaultTheme()
    {
        return ThemeMode.Default;
    }

    @Override
    public final View createView(final Context context, final int forceTheme)
    {
        return null;
    }

    @Override
    public final String getValueText(final Context context)
    {
        return null;
    }

    @Override
    public final BaseElement copy(final boolean copyId)
    {
        return new PropertiesElement(toData(0));
    }

    @Override
    public final void configureView(final Context context, final ViewHolder vh, final int forceTheme)
    {
    }

    @Override
    public final ActionEvent createAdapter(final Context context, final AdapterHost host, final EditMode mode, final Bundle vars)
    {
        // Only Build mode creates a new adapter. Other modes log a warning and return whatever the
        // adapter field already holds, which may be null.
        if (mode != EditMode.Build)
            Logger.warn("SEP", "createAdapter: bad mode: " + mode);
        else
        {
            adapter = new ActionEvent(context, host, mode, entries, null, vars);
            adapter.setStrategy(Strategy.None);
        }

        return adapter;
    }

    public final void setTags(final Set<String> tags)
    {
        // Tags are added only when the tags icon parameter exists and is not empty.
        if (hasKeyHolder())
            getIconParam(PI_TAGS).addTo(tags);
    }

    @Override
    public final void attachListeners(final ElementCallback callback, final ElementState state)
    {
        this.callback = callback;
    }

    @Override
    public final boolean isSupported(final int feature, final int osVersion)
    {
        // Features 4 and 5 are reported as supported on any OS version; all others defer to the
        // base class.
        if ((feature == 4) || (feature == 5))
            return true;
        else
            return super.isSupported(feature, osVersion);
    }

    public final boolean dispatchMatch(final String filter, final String filterIdentifier, final ElementMatchListener listener)
    {
        // Prompt, title, subtitle and the base filter are each checked in turn, with no early
        // exit. One call can therefore notify the listener several times, and it returns true if
        // any check matched; the listener may be null.
        boolean match = false;

        if (VariableResolver.matches(getStringParam(PI_PROMPT), filter, true))
        {
            match = true;

            if (listener != null)
                listener.onPromptMatch();
        }

        if (VariableResolver.matches(getStringParam(PI_TITLE), filter, true))
        {
            match = true;

            if (listener != null)
                listener.onTitleMatch();
        }

        if (VariableResolver.matches(getStringParam(PI_SUBTITLE), filter, true))
        {
            match = true;

            if (listener != null)
                listener.onSubtitleMatch();
        }

        if (super.matchFilter(filter, filterIdentifier))
        {
            match = true;

            if (listener != null)
                listener.onElementMatch();
        }

        return match;
    }

    @Override
    public final String[] getOptions(final Resources resources, final int optionId)
    {
        // Mode, window and theme parameters offer label lists; any other option id yields null.
        if (optionId == PI_MODE)
            return ResourceArrays.getStrings(resources, modeLabelIds);
        else if (optionId == PI_WINDOW)
            return ResourceArrays.getStrings(resources, windowLabelIds);
        else if (optionId == PI_THEME)
            return ResourceArrays.getStrings(resources, themeLabelIds);

        return null;
    }

    public final IconHolder getKeyHolder()
    {
        return getIconParam(PI_TAGS);
    }

    public final boolean hasKeyHolder()
    {
        // True only when the tags icon parameter is present and holds something.
        return (getIconParam(PI_TAGS) != null) && !getIconParam(PI_TAGS).isEmpty();
    }

    @Override
    public final String getKind()
    {
        return getTypeName();
    }

    @Override
    public final EventType[] getEvents()
    {
        return events;
    }

    @Override
    public final int[] getFeatureIds()
    {
        return featureIds;
    }

    public PropertiesElement(final String sceneName)
    {
        // New elements default to the Unspecified mode ordinal, a fixed color string, the scene
        // name as title, a Dialog window and the Default theme.
        super(ElementKind.PROPERTIES);
        setParam(PI_MODE, defaultMode.ordinal());
        setParam(PI_COLOR, "#33FFFFFF");
        setParam(PI_TITLE, sceneName);
        setParam(PI_WINDOW, getDefaultWindow().ordinal());
        setParam(PI_THEME, getDefaultTheme().ordinal());
    }

    public final WindowMode getMode()
    {
        // The stored int is a WindowMode ordinal; a value outside the enum's range throws. The
        // same holds for the window and theme getters.
        return WindowMode.values()[getIntParam(PI_MODE)];
    }

    public final boolean hasTitle()
    {
        return !TextUtils.isEmpty(getStringParam(PI_TITLE));
    }

    public final boolean hasSubtitle()
    {
        return !TextUtils.isEmpty(getStringParam(PI_SUBTITLE));
    }

    public final boolean fireIconClick()
    {
        // Returns true whether or not an IconClick task is attached; the event fires only when one
        // is.
        if (hasEventTask(EventType.IconClick))
            fireEvent(callback, EventType.IconClick);
        return true;
    }

    public final boolean hasIconClick()
    {
        return hasEventTask(EventType.IconClick);
    }

    public static String getElementName()
    {
        return "PropertiesElement";
    }

    public static int getVersion()
    {
        return 1;
    }

    public final WindowKind getWindowMode()
    {
        return WindowKind.values()[getIntParam(PI_WINDOW)];
    }

    public final boolean isActivityMode()
    {
        return getWindowMode() == WindowKind.Activity;
    }

    public final boolean isOverlayMode()
    {
        return getWindowMode() == WindowKind.Overlay;
    }

    @Override
    public final ActionList createActionList()
    {
        return new ActionList(null, null, null);
    }

    @Override
    public final Strategy getStrategy()
    {
        return Strategy.None;
    }

    public final Drawable getDrawable(final Context context)
    {
        return getIconParam(PI_TAGS).getDrawable(context);
    }

    public final void setHint(final String text)
    {
        setParam(PI_PROMPT, text);
    }

    public PropertiesElement(final ElementData theData)
    {
        super(ElementKind.PROPERTIES, theData, "PropertiesElement", 1);
    }

    public final ThemeMode getThemeMode()
    {
        return ThemeMode.values()[getIntParam(PI_THEME)];
    }

    public final String resolveKey(final Context context)
    {
        // The parent variables are logged before the title parameter is resolved against them.
        if (getParentVars() != null)
            Logger.log("SEP", "parent vars: " + getParentVars().toString());
        else
            Logger.log("SEP", "no parent variables");

        return VariableResolver.resolve(context, getStringParam(PI_TITLE), getParentVars());
    }

    @Override
    public final String getDisplayName(final Resources resources)
    {
        String name = ResourceArrays.getString(resources, 1439);
        // Appends the list count on a new line, e.g. three lists give the label followed by
        // "\n(3)".
        if (getListCount() > 0)
            name += "\n(" + getListCount() + ")";
        return name;
    }

    public final void fireItemSelected(final int index, final String label)
    {
        fireEvent(callback, EventType.ItemSelected,
            new VariableValue("%tap_index", index),
            new VariableValue("%tap_label", label));
    }

    public final String[] splitValues(final Context context, final Bundle vars)
    {
        final String prompt = VariableResolver.resolve(context, getStringParam(PI_PROMPT), vars);
        // The resolved prompt is split on commas, trimming surrounding whitespace, so "a , b,c"
        // gives [a, b, c]. An empty prompt, or one holding only a single comma, gives an empty
        // array; trailing empty pieces are dropped by split.
        return TextUtils.isEmpty(prompt) || prompt.matches("^\\s*,\\s*$") ? new String[]{} : prompt.split("\\s*,\\s*");
    }

    public final String resolveTitle(final Context context)
    {
        // Resolves the PI_SUBTITLE parameter against the parent variables.
        return VariableResolver.resolve(context, getStringParam(PI_SUBTITLE), getParentVars());
    }

    public final int getColor(final Context context)
    {
        // The same color string the constructor stores is passed as the fallback for resolution
        // before parsing.
        return ColorUtils.parseColor(BaseElement.resolveParamValue(context, getStringParam(PI_COLOR), "#33FFFFFF", getParentVars()));
    }

    @Override
    protected ElementDefinition getDefinition()
    {
        return definition;
    }

    // param indexes
    private static final int PI_MODE = 1;
    /**
     * Indexes 0 through 7 are each used once, so PI_PROMPT is the highest and sets the count in
     * the definition below.
     */
    private static final int PI_COLOR = 2;
    private static final int PI_TITLE = 4;
    private static final int PI_SUBTITLE = 5;
    private static final int PI_TAGS = 6;
    private static final int PI_PROMPT = 7;
    private static final int PI_WINDOW = 0;
    private static final int PI_THEME = 3;

    protected static final ElementDefinition definition;

    private static final int FDI_GENERIC = 0x364;

    static
    {
        // The parameter count is PI_PROMPT + 1, which is 8.
        definition = new ElementDefinition(PI_PROMPT +  1,
                0,

        FDI_GENERIC,
        "",
        0, 0,
        0x743, "",
        0, 1,
        0x371, "col:1",
        0, 0,
        0x8f, "",
        0, 1,
        0x74d, "w:1:?",
        0, 1,
        0x5ce, "w:1:?",
        0, 4,
        0x487, "",
        0, 1,
        0x54c, "w:1:?",
        0
        );
    }

    @Override
    public final View getView()
    {
        return null;
    }

    @Override
    public final ElementData toData(final int propertyFlags)
    {
        final ElementData data = new ElementData("PropertiesElement", 1);

        // Base parameters are written first and the action entries after them; copy round-trips
        // through this with flags 0.
        super.saveTo(data, propertyFlags);
        saveEntries(entries, data, propertyFlags);

        return data;
    }
}
