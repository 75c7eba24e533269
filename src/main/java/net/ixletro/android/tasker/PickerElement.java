/*
 * Wraps an Android NumberPicker as an element whose range, wrapping, display format and value come
 * from numbered parameters. configureView applies those parameters and the stored currentValue to
 * the view. attachListeners installs a scroll listener and a value listener that share the value,
 * scrollState and valueBeforeScroll fields. Through them, a single step fires ValueSelected at
 * once, while a drag reports its net change once it settles. restoreValue and setCurrentValue
 * update currentValue, which getValueText reports when no view exists.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;

public final class PickerElement extends BaseElement implements ElementContract
{
    private static final int formatTypeLabelIds[] = { 320, 200 };

    protected static final ElementDefinition definition;

    // feature ids
    private static final int FDI_GENERIC = 1968;

    private static final EventType[] events =
    {
        EventType.ValueSelected
    };

    private static final int[] featureIds =
    {
        FDI_GENERIC,
    };

    private NumberPicker.OnValueChangeListener valueListener = null;

    /**
     * currentValue is the value kept for view rebuilds and reported when there is no view; value
     * is the latest value seen by the listeners, compared with valueBeforeScroll when a scroll
     * settles.
     */
    int currentValue = 0, value;

    /**
     * scrollState mirrors the last NumberPicker scroll state. valueBeforeScroll holds the value at
     * scroll start and is Integer.MIN_VALUE when no scroll is pending, which is what lets the
     * value listener fire directly.
     */
    int scrollState = 0, valueBeforeScroll = Integer.MIN_VALUE;

    @Override
    public View createView(final Context c, final int forceTheme)
    {
        return new NumberPicker(c);
    }

    @Override
    public void configureView(final Context c, final ViewHolder vh, final int forceTheme)
    {
        final NumberPicker picker = getPicker();

        picker.setMinValue(getIntParam(PI_MIN));
        picker.setMaxValue(getIntParam(PI_MAX));

        // Bit 2 of forceTheme selects read-only mode.
        final boolean readOnly = (forceTheme & 2) != 0;

        setReadOnly(readOnly);

        picker.setEnabled(!readOnly);
        picker.setFormatter(new PickerFormatter(this));

        if (readOnly)
        {
            // Only direct children whose class is EditText, or directly extends it, are made
            // read-only; deeper subclasses are not matched.
            for (int i = 0; i < getPicker().getChildCount(); i++)
            {
                final View v = getPicker().getChildAt(i);
                if ((v.getClass() == EditText.class) || (v.getClass().getSuperclass() == EditText.class))
                {
                    final EditText et = (EditText) v;
                    EditTextUtils.makeReadOnly(et);
                }
            }
        }
        else
            picker.setWrapSelectorWheel(getBoolParam(PI_WRAP));

        // The value is set after the range so it is applied against the new minimum and maximum.
        picker.setValue(currentValue);
    }

    @Override
    public void attachListeners(final ElementCallback callback, final ElementState state)
    {
        getPicker().setOnScrollListener(new PickerScrollListener(this, callback));

        valueListener = new PickerValueListener(this, callback);

        getPicker().setOnValueChangedListener(valueListener);
    }

    @Override
    public String[] getOptions(final Resources resources, final int optionId)
    {
        if (optionId == PI_FORMATTYPE)
            return ResourceArrays.getStrings(resources, formatTypeLabelIds);
        return null;
    }

    @Override
    public void restoreValue(final Context c, final Bundle vars)
    {
        final int value = getParam(PI_VALUE).resolveInt(c, vars);
        // A resolved Integer.MAX_VALUE is treated as no value, and the previous currentValue is
        // kept.
        if (value != Integer.MAX_VALUE)
            currentValue = value;
    }

    @Override
    public String getValueText(final Context c)
    {
        // Reads the live picker when a view exists, otherwise the stored value.
        return String.valueOf(hasView() ? getPicker().getValue() : currentValue);
    }

    @Override
    public BaseElement copy(final boolean copyId)
    {
        return new PickerElement(toData(0));
    }

    public void setCurrentValue(final int newVal)
    {
        if (currentValue != newVal)
        {
            final NumberPicker picker = getPicker();

            // NumberPicker.setValue does not notify its change listener, so the listener is called
            // by hand with the old and new values first. It fires ValueSelected only when no
            // scroll is active or pending, and it also sets currentValue.
            if ((valueListener != null) && (picker != null))
                valueListener.onValueChange(picker, currentValue, newVal);
            currentValue = newVal;
            if (picker != null)
                picker.setValue(newVal);
        }
    }

    @Override
    public void unbind()
    {
        // Clearing the listener keeps setCurrentValue from calling it after the element is
        // unbound.
        valueListener = null;
        super.unbind();
    }

    @Override
    public EventType[] getEvents()
    {
        return events;
    }

    @Override
    public int[] getFeatureIds()
    {
        return featureIds;
    }

    @Override
    protected ElementDefinition getDefinition()
    {
        return definition;
    }

    // ----------------------

    public PickerElement()
    {
        super(ElementKind.PICKER);
    }

    public int getMinValue()
    {
        return getIntParam(PI_MIN);
    }

    public int getMaxValue()
    {
        return getIntParam(PI_MAX);
    }

    private NumberPicker getPicker()
    {
        return (NumberPicker) super.getElementView();
    }

    /**
     * The parameter holds a FormatType ordinal; a stored number outside the enum's range throws.
     */
    public FormatType getFormatType() { return FormatType.values()[getParam(PI_FORMATTYPE).getInt()]; }

    public PickerElement(final ElementData theData)
    {
        super(ElementKind.PICKER, theData, "PickerElement", 1);
    }

    // param indexes
    private static final int PI_MIN             = 1;
    private static final int PI_MAX             = 2;
    private static final int PI_WRAP            = 4;
    private static final int PI_FORMATTYPE      = 5;
    private static final int PI_VALUE           = 3;

    static
    {
        // The parameter count is PI_FORMATTYPE + 1, which is 6.
        definition = new ElementDefinition(PI_FORMATTYPE + 1, 1, 0x4e9,

        "sename:1",
        0, 0,
        0x1e5, "",
        0, 0,
        0x4c, "",
        0, 0,
        0x70f, "",
        0, 3,
        0x4bb, "",
        0, 0,
        0x4b7, "",
        0
        );
    }

    @Override
    public ElementData toData(final int propertyFlags)
    {
        final ElementData data = new ElementData("PickerElement", 1);

        super.saveTo(data, propertyFlags);

        return data;
    }

    @Override
    public boolean isFlagSet(final int theFlag)
    {
        // Only the value parameter reports as flagged; every other index returns false.
        return theFlag == PI_VALUE;
    }

    @Override
    public View getView()
    {
        return getPicker();
    }

}
