/*
 * Handles every picker value change. It fires ValueSelected with %old_val and %new_val only when
 * no scroll is active or pending, leaving drags to ScrollSettleTask; currentValue is updated in
 * all cases.
 */
package net.ixletro.android.tasker;

import android.widget.NumberPicker;

final class PickerValueListener implements NumberPicker.OnValueChangeListener
{
	final PickerElement picker;
	final ElementCallback callback;

	PickerValueListener(PickerElement picker, ElementCallback callback)
	{
		this.picker = picker;
		this.callback = callback;
	}

	@Override
	public void onValueChange(NumberPicker np, int oldVal, int newVal)
	{
		picker.value = newVal;

		if ((picker.scrollState == NumberPicker.OnScrollListener.SCROLL_STATE_IDLE) &&
				(picker.valueBeforeScroll == Integer.MIN_VALUE))
		{
			picker.fireEvent(callback, EventType.ValueSelected, new VariableValue("%old_val", oldVal), new VariableValue("%new_val", newVal));
		}

		picker.currentValue = newVal;
	}
}
