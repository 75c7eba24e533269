/*
 * Reaches BluetoothAdapter's default-adapter and LE scan methods by reflection and resolves them
 * once in initMethods. hasDefaultAdapter and canScanLe trigger that lookup. The other methods use
 * the cached handles, so one of the two checks must run first. The LE scan methods are only looked
 * up on SDK 18 and later.
 */
package net.ixletro.android.tasker;

import android.bluetooth.BluetoothAdapter;

import java.lang.reflect.Method;

public final class BluetoothReflector
{
	private static Method getDefaultAdapterMethod = null;
	private static Method startLeScanMethod = null;
	private static Method stopLeScanMethod = null;
	private static boolean initialized = false;

	public static boolean canScanLe ()
	{
		initMethods ();
		return startLeScanMethod != null && stopLeScanMethod != null;
	}	

	public static boolean startLeScan (BluetoothAdapter adapter, Object callback)
	{
		// Return code 0 turns a failed call into false instead of null, so the Boolean cast
		// unboxes without error.
		return (Boolean)ReflectionUtils.invokeMethodWithArg (startLeScanMethod, adapter, 0, callback);
	}

	public static void stopLeScan (BluetoothAdapter adapter, Object callback)
	{
		ReflectionUtils.invokeMethodWithArg (stopLeScanMethod, adapter, -1, callback);
	}

	public static boolean hasDefaultAdapter ()
	{
		initMethods ();
		return getDefaultAdapterMethod != null;
	}	

	public static BluetoothAdapter getDefaultAdapter ()
	{
		// getDefaultAdapter is static, so Method.invoke ignores the receiver passed here.
		return (BluetoothAdapter)ReflectionUtils.invokeMethod (getDefaultAdapterMethod, BluetoothAdapter.class);	
	}

	private static void initMethods ()
	{
		if (!initialized)
		{
			getDefaultAdapterMethod = ReflectionUtils.getMethodNoSdk (BluetoothAdapter.class, "getDefaultAdapter");

			if (StringUtils.getSdkVersion () >= 18)
			{
				// The callback type is available only as a nested class name, so it is loaded by
				// name and used as the parameter type for both lookups.
				Class cbclass = ReflectionUtils.loadClass ("android.bluetooth.BluetoothAdapter$LeScanCallback");
				startLeScanMethod = ReflectionUtils.getMethodWithTypes (BluetoothAdapter.class, "startLeScan", new Class[]{cbclass});
				stopLeScanMethod = ReflectionUtils.getMethodWithTypes (BluetoothAdapter.class, "stopLeScan", new Class[]{cbclass});
			}

			initialized = true;
		}
	}
}
