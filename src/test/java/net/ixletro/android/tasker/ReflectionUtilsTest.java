/*
 * Checks that the ReflectionUtils helpers turn failure into a value rather than an exception: a
 * failed lookup gives null, and a failed call gives the default for the requested return type
 * code. The second test covers class, method, field and constructor lookups, including primitive
 * names and the SDK level gate.
 */
package net.ixletro.android.tasker;

import static org.junit.Assert.*;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReflectionUtilsTest
{
	@Test
	public void failedCallsBecomeTheDefaultOfTheirReturnType () throws Exception
	{
		// A null method falls back by type code: 0 gives false, 1 gives zero, 2 gives an empty
		// string, and 7 gives zero as a long.
		assertEquals (false, ReflectionUtils.invokeMethodWithType (null, null, 0));
		assertEquals (0, ReflectionUtils.invokeMethodWithType (null, null, 1));
		assertEquals ("", ReflectionUtils.invokeMethodWithType (null, null, 2));
		assertEquals (0L, ReflectionUtils.invokeMethodWithType (null, null, 7));
		assertNull (ReflectionUtils.invokeMethod (null, null));
		assertEquals (0, ReflectionUtils.invokeMethodWithThreeArgs (null, null, 1, 1, 2, 3));
		assertEquals (7, ReflectionUtils.getIntField (new Object (), "noSuchField", 7));

		// an exception inside the call is logged and gives the default too
		Method parse = Integer.class.getMethod ("parseInt", String.class);
		// parseInt throws on "x" inside the call, so the int default 0 comes back; a good argument
		// passes its result through.
		assertEquals (0, ReflectionUtils.invokeMethodWithArg (parse, null, 1, "x"));
		assertEquals (42, ReflectionUtils.invokeMethodWithArg (parse, null, 1, "42"));
	}

	@Test
	public void lookupsFindPrimitivesAndHonourTheSdkGate ()
	{
		assertSame (int.class, ReflectionUtils.findClass ("int"));
		assertSame (String.class, ReflectionUtils.findClass ("java.lang.String"));
		assertNull (ReflectionUtils.findClass ("no.such.Cls"));
		assertNull (ReflectionUtils.newInstanceByName ("no.such.Cls"));

		// A method is returned only when the given level is not above the running SDK level, so
		// one level more gives null.
		assertNotNull (ReflectionUtils.getMethodForSdk (String.class, "length", StringUtils.getSdkVersion ()));
		assertNull (ReflectionUtils.getMethodForSdk (String.class, "length", StringUtils.getSdkVersion () + 1));
		assertNull (ReflectionUtils.getMethodNoSdk (String.class, "noSuchMethod"));
		assertTrue (ReflectionUtils.hasField (Integer.class, "MAX_VALUE", false));
		// aux looks among the declared constructors, private ones too
		assertNotNull (ReflectionUtils.getConstructorAux (Math.class, new Class[0], true));
		assertNull (ReflectionUtils.getConstructorAux (Math.class, new Class[0], false));
	}
}
