/*
 * Records the value when a drag starts and, on return to idle, posts a ScrollSettleTask 200 ms
 * later to report the net change. Only the first non-idle state after idle captures the start
 * value.
 */
package net.ixletro.android.tasker;

import android.widget.NumberPicker;

final class PickerScrollListener implements NumberPicker.OnScrollListener
{
	final PickerElement picker;
	final ElementCallback callback;

	PickerScrollListener(PickerElement picker, ElementCallback callback)
	{
		this.picker = picker;
		this.callback = callback;
	}

	@Override
	public void onScrollStateChange(NumberPicker np, int scrollState)
	{
		if (scrollState == NumberPicker.OnScrollListener.SCROLL_STATE_IDLE)
			np.postDelayed(new ScrollSettleTask(this), 200);
		else if (picker.scrollState == NumberPicker.OnScrollListener.SCROLL_STATE_IDLE)
		{
			picker.valueBeforeScroll = np.getValue();
			picker.value = np.getValue();
		}

		picker.scrollState = scrollState;
	}
}
