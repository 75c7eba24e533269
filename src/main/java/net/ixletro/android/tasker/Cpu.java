package net.ixletro.android.tasker;

import java.io.File;

/**
 * The device's processors.
 */
public final class Cpu
{
	/**
	 * Their speed can be read and set where the kernel offers cpufreq.
	 */
	public static boolean isSupported ()
	{
		// Only cpu0's cpufreq folder is checked.
		return new File ("/sys/devices/system/cpu/cpu0/cpufreq").isDirectory ();
	}

	public static int getCount ()
	{
		return Runtime.getRuntime ().availableProcessors ();
	}
}
