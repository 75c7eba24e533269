/*
 * Runs 200 ms after a picker scroll settles. It fires one ValueSelected with the start and latest
 * values when they differ, then resets valueBeforeScroll to Integer.MIN_VALUE so single steps fire
 * directly again.
 */
package net.ixletro.android.tasker;

final class ScrollSettleTask implements Runnable
{
	final PickerScrollListener scrollListener;

	ScrollSettleTask(PickerScrollListener scrollListener)
	{
		this.scrollListener = scrollListener;
	}

	@Override
	public void run()
	{
		if (scrollListener.picker.valueBeforeScroll != scrollListener.picker.value)
		{
			scrollListener.picker.fireEvent(
					scrollListener.callback,
					EventType.ValueSelected,
					new VariableValue("%old_val", scrollListener.picker.valueBeforeScroll),
					new VariableValue("%new_val", scrollListener.picker.value));
		}

		scrollListener.picker.valueBeforeScroll = Integer.MIN_VALUE;
	}
}
