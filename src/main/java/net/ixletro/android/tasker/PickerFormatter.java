/*
 * Formats picker numbers for display; with Prefix, values are left-padded with zeros to the
 * maximum's digit count, e.g. max 100 shows 7 as "007".
 */
package net.ixletro.android.tasker;

import android.widget.NumberPicker;

final class PickerFormatter implements NumberPicker.Formatter
{
	final PickerElement owner;

	PickerFormatter(PickerElement owner)
	{
		this.owner = owner;
	}

	@Override
	public String format(final int value)
	{
		String result = String.valueOf(value);

		if (owner.getFormatType() == FormatType.Prefix)
		{
			final int minLength = String.valueOf(owner.getMaxValue()).length();
			while (result.length() < minLength)
				result = "0" + result;
		}

		return result;
	}
}
