package net.ixletro.android.tasker;

import java.util.List;

/**
 * An action of a task: its code and the values of its arguments, typed by its spec (text, int,
 * bool, app, image), the labels of the items it shows, and its script once read.
 */
public final class Action
{
	/**
	 * A value as text.
	 */
	public static class Arg
	{
		String value;

		Arg (String value)
		{
			this.value = value;
		}

		public String getValue ()
		{
			return value;
		}
	}

	public static final class BoolArg
	{
		private final Arg arg;

		BoolArg (Arg arg)
		{
			this.arg = arg;
		}

		public boolean getValue ()
		{
			// Both "true" and "1" count as on, since setArg with a boolean writes "true" and
			// setArg with an int writes "1".
			return "true".equals (arg.value) || "1".equals (arg.value);
		}
	}

	/**
	 * A number, or a variable that gives it when the action runs.
	 */
	public static final class IntArg
	{
		private final Arg arg;

		IntArg (Arg arg)
		{
			this.arg = arg;
		}

		public boolean isVariable ()
		{
			return VariableResolver.hasVariable (arg.value);
		}

		/**
		 * 0 where the value is no number.
		 */
		public int getValue ()
		{
			Integer i = StringUtils.toInteger (arg.value);
			return i == null ? 0 : i;
		}
	}

	private final int code;
	private final Arg[] args;
	private List labels = null;
	private String script = null;

	/**
	 * The arguments start at the defaults of the action's spec.
	 */
	public Action (int code)
	{
		this.code = code;
		ActionSpec spec = ActionSpecs.getActionSpec (code);
		// A code with no spec gives an action with no arguments.
		int count = spec == null ? 0 : spec.getNumArgs ();
		args = new Arg[count];
		for (int i = 0; i < count; i++)
		{
			int type = spec.getArgType (i);
			// A bool starts as "true" or "false". An int with a spec starts at its default as
			// digits, e.g. spec "0:15:7" gives "7". Every other argument, and an int with an empty
			// spec, starts empty.
			args[i] = new Arg (type == 3 ? String.valueOf (spec.getArgDefault (i) == 1)
				: type == 0 && spec.getArgSpec (i).length () > 0 ? String.valueOf (spec.getArgDefault (i)) : "");
		}
	}

	public int getCode ()
	{
		return code;
	}

	public String getName ()
	{
		return ActionSpecs.getActionName (code);
	}

	public int getNumArgs ()
	{
		return args.length;
	}

	public int getArgType (int index)
	{
		// The spec is looked up again here; an index below getNumArgs implies the code has one.
		return ActionSpecs.getActionSpec (code).getArgType (index);
	}

	public Arg getArg (int index)
	{
		return args[index];
	}

	/**
	 * This is the same Arg as getArg, since text needs no wrapper.
	 */
	public Arg getStringArg (int index)
	{
		return args[index];
	}

	public BoolArg getBoolArg (int index)
	{
		// Each call wraps the shared Arg anew, so the wrapper reads later setArg changes.
		return new BoolArg (args[index]);
	}

	public IntArg getIntArg (int index)
	{
		return new IntArg (args[index]);
	}

	public void setArg (int index, String value)
	{
		// Null is stored as "", so readers of value need no null check.
		args[index].value = value == null ? "" : value;
	}

	public void setArg (int index, int value)
	{
		args[index].value = String.valueOf (value);
	}

	public void setArg (int index, boolean value)
	{
		args[index].value = String.valueOf (value);
	}

	/**
	 * 1 is on, 0 off, for a bool or an int argument.
	 */
	public void setOnOffArg (int index, int onOff)
	{
		if (getArgType (index) == 3)
			setArg (index, onOff != 0);
		else
			setArg (index, onOff);
	}

	/**
	 * The value is package/class; the label, the app's name as shown, is not needed for it.
	 */
	public void setAppArg (int index, String pkg, String cls, String label)
	{
		// Only package and class are stored, joined by a slash, which is the form mediaControl
		// splits.
		args[index].value = pkg + "/" + cls;
	}

	/**
	 * The value is the image's address.
	 */
	public void setImageArg (int index, ImageSpec image)
	{
		args[index].value = image.getUri ();
	}

	/**
	 * Null until set; a menu then adopts the items of its scene.
	 */
	public List getLabels ()
	{
		return labels;
	}

	public void setLabels (List labels)
	{
		this.labels = labels;
	}

	public boolean hasScript ()
	{
		return script != null;
	}

	public String getScript ()
	{
		return script;
	}

	public void setScript (String script)
	{
		this.script = script;
	}
}
