/*
 * Reports whether the device has a significant-motion sensor; false when the sensor service cannot
 * be had or offers no such sensor.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

/**
 * The device's sensors.
 */
public final class SensorUtils
{
	public static boolean hasSignificantMotion (Context context)
	{
		SensorManager sm = (SensorManager) ServiceLocator.getService (context, Context.SENSOR_SERVICE, "SensorUtils", "sigmotion");
		return sm != null && sm.getDefaultSensor (Sensor.TYPE_SIGNIFICANT_MOTION) != null;
	}
}
