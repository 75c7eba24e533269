/*
 * Detects and reads the device flashlight through one of two back ends, chosen once and cached in
 * type. The first is a flashlight getter and setter pair found by reflection on the vibrator
 * service's internal mService object; the second is a camera's torch flash mode. isOn returns
 * false until isAvailable has set type, since type starts as unknown. enabled only stores what
 * setOn was given. isOn, hasCamera and isAvailable synchronize on the class.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.hardware.Camera;
import android.os.Vibrator;

import java.lang.reflect.Method;

public final class Torch 
{
	// state
    private static int TYPE_UNKNOWN = -1;
	private static int TYPE_NONE = 0;
	private static int TYPE_SERVICE = 1;
	private static int TYPE_CAMERA = 2;
	
	private static Camera camera = null;
	private static int type = TYPE_UNKNOWN;
	
	/**
	 * Holds the camera count test after the first hasCamera call, so Camera.getNumberOfCameras
	 * runs once.
	 */
	private static Boolean cachedHasCamera = null;
	
	private static boolean enabled = false; // whether we want it on	
	public static void setOn(boolean want) { enabled = want; }
	public static boolean isEnabled() { return enabled; }
	private static Method getTorchMethod(Object service) { return ReflectionUtils.getMethodNoSdk(service.getClass(), "getFlashlightEnabled"); }
	
	public static boolean isSupported()
	{
        return 
            CameraReflector.isAvailable() &&
            CameraReflector.hasSetTorchMode();
	}

    /**
     * True when a camera service exists and its camera id list is not empty.
     */
    public static boolean hasTorchDevice(Context context)
    {
        Object manager = CameraReflector.getCameraService(context);
        return
            (manager != null) &&
            (!StringUtils.isEmpty(CameraReflector.getCameraIdList(manager)));
    }
	
	// current on state
	public synchronized static boolean isOn(Context c)
	{
		boolean on = false;
		
		// Reads the state by invoking the reflected getFlashlightEnabled; a null result leaves the
		// answer false.
		if (type == TYPE_SERVICE)
		{
			Boolean state = null;
			
			Object vib = getVibratorService(c);
			Logger.log("Torch", "supported check: "+isServiceSupported(c));
			
			if (vib != null)
			{
				Logger.log("Torch", "have service");
				
				Method getter = getTorchMethod(vib);
				state = (Boolean) ReflectionUtils.invokeMethodWithType(getter, vib, 0);
			}
			Logger.log("Torch", "done");
			
			if (state != null)
				on = state;
		}
		else if (type == TYPE_CAMERA)
		{
			// Without an open camera in the camera field, the answer is false.
			if (camera != null)
			{
				String flashMode = camera.getParameters().getFlashMode(); 
				on = (flashMode != null) && flashMode.equals(Camera.Parameters.FLASH_MODE_TORCH);
			}
		}
		
		return on;
	}
	
	public synchronized static boolean hasCamera()
	{
		if (cachedHasCamera != null)
			return cachedHasCamera;
		
		cachedHasCamera = Camera.getNumberOfCameras() > 0;
			
		return cachedHasCamera;
	}
	
	// does this phone have a torch/flashlight?
	public synchronized static boolean isAvailable(Context context) 
	{
		// The result is cached in type after the first call. The service back end is preferred,
		// and the camera back end is chosen only if opening a camera shows a flash mode.
		if (type != TYPE_UNKNOWN)
            return (type != TYPE_NONE);
        else
        {
			// check service

            if (isServiceSupported(context))
                // use this and bypass camera entirely
                type = TYPE_SERVICE;
            else
            {
                // not via service, try camera

                boolean supported = false;
                if (hasCamera())
                {
                    // The camera is opened only to read its parameters and is released right away.
                    Camera c = CameraProxy.open("Torch", "isSupportedFroyo");
                    if (c != null)
                    {
                        supported = c.getParameters().getFlashMode() != null;
                        c.release();
                    }
                }

                if (supported)
                    // has camera, flash supported
                    type = TYPE_CAMERA;
                else
                    // not supported
                    type = TYPE_NONE;
            }

			Logger.log("Torch", "supportedType: " + type);
		
			return type != TYPE_NONE;
		}
	}
	
	/**
	 * Both getFlashlightEnabled and setFlashlightEnabled(boolean) must exist on the service
	 * object.
	 */
	private static boolean isServiceSupported(Context context)
	{
		boolean supported = false;
		
		final Object vibService = getVibratorService(context);
		
		if (vibService != null)
		{
			Method getter = getTorchMethod(vibService);
            supported =
					(getter != null) &&
					(ReflectionUtils.getMethodWithTypes(vibService.getClass(), "setFlashlightEnabled", 
					new Class[] {Boolean.TYPE}) != null);
		}
		
		return supported;
	}
	
	/**
	 * Reads the Vibrator's mService field by reflection. The result is null when the Vibrator
	 * service is not found.
	 */
	private static Object getVibratorService(Context context)
	{
		Object vib = null;
		
		Vibrator service = (Vibrator) ServiceLocator.getService(context, Context.VIBRATOR_SERVICE, "Torch", "getVib");
		if (service != null)
			vib = ReflectionUtils.getField(service, "mService");
		
		return vib;
	}
}
