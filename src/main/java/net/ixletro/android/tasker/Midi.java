/*
 * Builds number labels for MIDI pickers: numbers(from, count) gives count consecutive decimal
 * strings. The Resources argument is not read.
 */
package net.ixletro.android.tasker;

import android.content.res.Resources;

/**
 * MIDI channels (1 to 16) and programs (0 to 127), labelled by their numbers.
 */
public final class Midi
{
	private static String[] numbers (int from, int count)
	{
		String[] labels = new String[count];
		for (int i = 0; i < count; i++)
			labels[i] = String.valueOf (from + i);
		return labels;
	}

	public static String[] getChannelLabels (Resources res)
	{
		// Gives "1" to "16"; programs below give "0" to "127".
		return numbers (1, 16);
	}

	public static String[] getInstrumentLabels (Resources res)
	{
		return numbers (0, 128);
	}
}
