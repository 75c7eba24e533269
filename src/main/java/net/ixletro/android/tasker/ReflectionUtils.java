/*
 * Collects the reflection helpers used by the reflector classes: class loading, method,
 * constructor and field lookup, and method invocation. Lookups report a missing class, method,
 * constructor or field as null. The five public invoke helpers all funnel into invokeMethodAux,
 * which catches invocation failures, logs them through logInvokeException and can substitute a
 * default chosen by a return-type code. Callers cache the Method objects they get back and may
 * pass a null one in, which invokeMethodAux logs and skips.
 */
package net.ixletro.android.tasker;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

public final class ReflectionUtils
{
	/**
	 * Maps Java primitive names to their Class objects, because Class.forName cannot resolve names
	 * such as int.
	 */
	private static final HashMap PRIMITIVE_CLASSES = new HashMap();
	static
	{
		PRIMITIVE_CLASSES.put("int", Integer.TYPE);
		PRIMITIVE_CLASSES.put("byte", Byte.TYPE);
		PRIMITIVE_CLASSES.put("long", Long.TYPE);
		PRIMITIVE_CLASSES.put("short", Short.TYPE);
		PRIMITIVE_CLASSES.put("float", Float.TYPE);
		PRIMITIVE_CLASSES.put("double", Double.TYPE);
		PRIMITIVE_CLASSES.put("char", Character.TYPE);
		PRIMITIVE_CLASSES.put("boolean", Boolean.TYPE);
	}

	public static int getIntField (Object inst, String fieldName, int defaultVal)
	{
		return getIntFieldAux (inst, fieldName, defaultVal, false);
	}

	/**
	 * Returns defaultVal when the field is not found or its value cannot be read as an int.
	 */
	private static int getIntFieldAux (Object inst, String fieldName, int defaultVal, boolean declared)
	{
		int	val = defaultVal;

		Field field = getFieldOfObject (inst, fieldName, declared);
		if (field != null)
		{
			try
			{
				val = field.getInt(inst);
			}
			catch (Exception e)
			{
				Logger.log ("Mirror", "getFieldValueIntAux: " + e.toString ());
			}
		}

		return val;		
	}

	/**
	 * Looks only at the interfaces cls declares directly, because getInterfaces omits a
	 * superclass's, and returns the first whose fully qualified name equals name.
	 */
	public static Class findInterface (Class cls, String name)
	{
		Class	interfClass = null;

		for (Class c : cls.getInterfaces ())
		{
			Logger.log ("Mirror", "compare: " + name + " with " + c.getName ());
			if (c.getName ().equals (name))
			{
				interfClass = c;
				break;
			}
		}

		return interfClass;
	}

	public static Class findClass (String clsName)
	{
		// Primitive names are checked first; any other name goes to Class.forName, and a miss
		// returns null without logging.
		Class requiredClass = (Class)PRIMITIVE_CLASSES.get(clsName);

		if (requiredClass == null)
		{
			try
			{
				requiredClass = Class.forName(clsName);
			}
			catch (ClassNotFoundException e)
			{
				requiredClass = null;
			}
		}

		return requiredClass;
	}

	/**
	 * Class.newInstance needs a no-argument constructor; instantiation or access failures are
	 * logged and give null.
	 */
	private static Object getNewObject (Class cls)
	{
		Object	newObj = null;

		try
		{
			newObj = cls.newInstance();
		}
		catch (IllegalAccessException ilaexc)
		{
			Logger.log ("Mirror", "getNewObject " + cls.getName (), ilaexc);
		}
		catch (InstantiationException iexc)
		{
			Logger.log ("Mirror", "getNewObject " + cls.getName (), iexc);
		}

		return newObj;
	}

	public static Object getField (Object inst, String fieldName)
	{
		return getFieldAux (inst, fieldName, false);
	}

	private static Object getFieldAux (Object inst, String fieldName, boolean declared)
	{
		Object	ret = null;

		Field field = getFieldOfObject (inst, fieldName, declared);
		if (field != null)
			try
			{
				ret = field.get(inst);
			}
			catch (Exception e)
			{
				Logger.log ("Mirror", "getFieldValue: " + e.toString ());
			}

		return ret;		
	}

	public static Object invokeMethod (Method method, Object receiver)
	{
		return invokeMethodAux (method, receiver, -1, null);
	}

	public static Object invokeMethodWithType (Method method, Object receiver, int retType)
	{
		return invokeMethodAux (method, receiver, retType, null);
	}

	public static Object invokeMethodWithArg (Method method, Object receiver, int retType, Object arg)
	{
		return invokeMethodAux (method, receiver, retType, new Object[]{arg});
	}

	public static Object invokeMethodWithTwoArgs (Method method, Object receiver, int retType, Object arg1, Object arg2)
	{
		return invokeMethodAux (method, receiver, retType, new Object[]{arg1, arg2});
	}

	public static Object invokeMethodWithThreeArgs (Method method, Object receiver, int retType, Object arg1, Object arg2, Object arg3)
	{
		return invokeMethodAux (method, receiver, retType, new Object[]{arg1, arg2, arg3});
	}

	/**
	 * The helpers build arrays of one to three arguments, or pass null for none, which the
	 * branches below cover.
	 */
	private static Object invokeMethodAux (Method method, Object receiver, int retType, Object[] args)
	{
		Object	ret = null;

		if (method == null)
		{
			Logger.warn("Mirror", "invokeAux: ignoring null method");
			ret = null;
		}
		else
		{
			try
			{
				if (StringUtils.isEmpty(args))
					ret = method.invoke(receiver);
				else if (args.length == 1)
					ret = method.invoke(receiver, args[0]);
				else if (args.length == 2)
					ret = method.invoke(receiver, args[0], args[1]);
				else
					ret = method.invoke(receiver, args[0], args[1], args[2]);
			}
			catch (Exception e)
			{
				logInvokeException (method, e);
				ret = null;
			}
		}

		// Defaults apply only when a code other than -1 is passed: 2 and 4 give an empty string, 1
		// gives 0, 7 gives 0L, 0 gives false, 3, 5, 8 and 9 leave null, and any other code is
		// logged. A failed Boolean method called with 0 therefore returns false, so a caller's
		// cast can unbox it.
		if (ret == null && retType != -1)
		{
			if (retType == 2)
				ret = "";
			else if (retType == 4)
				ret = "";
			else if (retType == 1)
				ret = 0;
			else if (retType == 7)
				ret = 0L;
			else if ((retType == 8) || (retType == 9))
				ret = null;
			else if (retType == 0)
				ret = false;
			else if (retType == 3)
				ret = null;
			else if (retType == -1)
				ret = "";
			else if (retType == 5)
				ret = null;
			else
				Logger.warn("Mirror", "invokeAux: unknown return class" + retType);
		}

		return ret;
	}

	static Constructor getConstructorAux (Class cls, Class[] paramTypes, boolean declared)
	{
		return getConstructorAuxImpl (cls, paramTypes, declared);
	}

	public static Method getMethodForSdk(Class cls, String name, int sdk)
	{
		return getMethodForSdkWithTypes (cls, name, null, sdk);
	}

	/**
	 * Uses getDeclaredMethod and no SDK check, logging when nothing is found.
	 */
	public static Method getMethodChecked(Class cls, String name, Class[] classes)
	{
		Method meth = getMethodAux (cls, true, name, classes, 0);

		if (meth == null)
			logMissingMethod (meth, cls, name);

		return meth;
	}

	public static Method getMethodForSdkWithTypes(Class cls, String name, Class[] classes, int sdk)
	{
		Method meth = getMethodAux (cls, false, name, classes, sdk);

		if (meth == null)
			logMissingMethod (meth, cls, name);

		return meth;
	}

	/**
	 * When declared is true, getDeclaredMethod is used: non-public methods of this class only.
	 * Otherwise getMethod is used: public methods, including inherited ones. When sdkRequired > 0
	 * and the device SDK is lower, no lookup is tried and null is returned.
	 */
	private static Method getMethodAux (Class cls, boolean declared, String name, Class[] classes, int sdkRequired)
	{
		Method meth = null;

		if ((sdkRequired > 0) && (StringUtils.getSdkVersion () < sdkRequired))
			Logger.log ("Mirror", name + ": unavailable for Android version " + StringUtils.getSdkVersion ());
		else
		{
			try
			{
				if (classes == null)
				{
					if (declared)
						meth = cls.getDeclaredMethod (name);
					else
						meth = cls.getMethod (name);
				}
				else
				{
					if (declared)
						meth = cls.getDeclaredMethod (name, classes);
					else
						meth = cls.getMethod (name, classes);
				}

				// setAccessible lets non-public methods be invoked later without an
				// IllegalAccessException.
				if (meth != null)
					meth.setAccessible(true);
			}
			catch (NoSuchMethodException nsme)
			{
				meth = null;
			}
			catch (Exception e)
			{
				Logger.warn("Mirror", "getMethodWrapper: " + e.toString ());
			}
		}

		return meth;
	}

	private static void logMissingMethod (Method method, Class cls, String name)
	{
		if (method == null)
			Logger.log ("Mirror", (cls == null ? "null: " : cls.getName ()) + "." + name + ": unavailable");
	}

	/**
	 * Exception classes are compared exactly, so subclasses of these two fall through to the
	 * general branch.
	 */
	public static void logInvokeException (Method method, Exception e)
	{
		boolean log = true, logStackTrace = true;

		String methodName = method.getName ();

		if (e.getClass ().equals (InvocationTargetException.class))
		{
			InvocationTargetException ite = (InvocationTargetException)e;
			String cause = ite.getCause ().toString ();

			// A SecurityException cause is logged without a stack trace.
			logStackTrace = !cause.startsWith (SecurityException.class.getName ());

			// For setBackground and setBackgroundDrawable, a cause coming from ViewRootImpl is not
			// logged at all.
			if (method.getName ().equals ("setBackground") || method.getName ().equals ("setBackgroundDrawable"))
				if (cause.startsWith ("android.view.ViewRootImpl"))
					log = false;

			if (log)
				Logger.log ("Mirror", logStackTrace, methodName + ": InvocationTarget: " + ite.toString () + ", " + ite.getTargetException ().toString ());
		}
		else if (e.getClass ().equals (IllegalAccessException.class))
		{
			Logger.log ("Mirror", methodName + ": IllegalAccess: " + e.toString () + ", " + e.getCause ());
		}
		else
			Logger.log ("Mirror", methodName + ": invoke: general exception: " + e.toString ());
	}

	/**
	 * Any failed lookup leaves the result false.
	 */
	public static boolean hasField (Class cls, String fieldName, boolean declared)
	{
		boolean have = false;

		try
		{
			have = cls.getField(fieldName) != null;
		}
		catch (Exception e)
		{
		}

		return have;
	}

	/**
	 * Unlike findClass, this has no primitive mapping and logs a miss.
	 */
	public static Class loadClass (String clsName)
	{
		Class	cls = null;

		try
		{
			cls = Class.forName(clsName);
		}
		catch (ClassNotFoundException e)
		{
			Logger.log ("Mirror", clsName + ": unavailable");
		}

		return cls;
	}

	private static Constructor getConstructorAuxImpl (Class clsObject, Class[] paramClasses, boolean declared)
	{
		Constructor c = null;
		try {
			// Only a missing constructor is caught; it is logged and null is returned.
			c = declared ? clsObject.getDeclaredConstructor(paramClasses) : clsObject.getConstructor(paramClasses);
		} catch (NoSuchMethodException mex) {
			Logger.log ("Mirror", "nsm");
		}

		return c;
	}
	
	/**
	 * setAccessible allows reading non-public fields found through getDeclaredField.
	 */
	private static Field getFieldWrapper (Class cls, String fieldName, boolean declared)
	{
		Field field = null;

		try
		{
			if (declared)
				field = cls.getDeclaredField(fieldName);
			else
				field = cls.getField(fieldName);

			if (field != null)
			{
				field.setAccessible(true);
			}
		}
		catch (Exception e)
		{
			Logger.log ("Mirror", "getField: class: " + cls.getName () + ": no field: " + fieldName);
		}

		return field;
	}

	/**
	 * Uses the runtime class of inst, so a declared lookup sees only that exact class's fields,
	 * not its superclasses'.
	 */
	private static Field getFieldOfObject (Object inst, String fieldName, boolean declared)
	{
		return getFieldWrapper (inst.getClass(), fieldName, declared);
	}

	public static Method getMethodNoArgs (Class cls, String name)
	{
		return getMethodChecked (cls, name, null);
	}

	public static Method getMethodWithTypes (Class cls, String name, Class[] classes)
	{
		return getMethodForSdkWithTypes (cls, name, classes, 0);
	}

	public static Method getMethodNoSdk (Class cls, String name)
	{
		return getMethodForSdk (cls, name, 0);
	}

	/**
	 * Returns null when the class is not found or cannot be instantiated.
	 */
	public static Object newInstanceByName (String name)
	{
		Object	obj = null;

		Class cls = loadClass (name);
		if (cls != null)
			obj = getNewObject (cls);

		return obj;
	}
}
