/*
 * Looks up the phone service's binder through the hidden ServiceManager class by reflection and
 * wraps it as ITelephony.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.os.IBinder;

import com.android.internal.telephony.ITelephony;

import java.lang.reflect.Method;

/**
 * The system's phone service.
 */
public final class Telephony
{
	/**
	 * Null where the system gives no phone service.
	 */
	public static ITelephony getService (Context context)
	{
		try
		{
			// No such method means no binder, hence null.
			Method get = ReflectionUtils.getMethodWithTypes (ReflectionUtils.findClass ("android.os.ServiceManager"), "getService", new Class[]{ String.class });
			IBinder binder = get == null ? null : (IBinder) get.invoke (null, Context.TELEPHONY_SERVICE);
			return binder == null ? null : ITelephony.Stub.asInterface (binder);
		}
		catch (Exception e)
		{
			// Any failure of the reflective lookup or call is logged and counts as no service.
			Logger.warn ("Telephony", e.toString ());
			return null;
		}
	}
}
