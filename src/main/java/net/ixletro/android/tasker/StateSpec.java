package net.ixletro.android.tasker;

/**
 * A row of the state table: code, name, group, its key, and its params, each given as kind, label
 * id, spec, privacy (1 private) and flag. The intents that turn it on and off are not kept.
 */
public final class StateSpec extends Spec
{
	/**
	 * A param of a state: kind 0 number or choice, 1 text, 3 flag, 5 plugin data; the spec is
	 * min:max[:default] or key:lines[:?].
	 */
	static final class Param
	{
		final int kind, labelId, privacy, flag;
		final String spec;

		Param (int kind, int labelId, String spec, int privacy, int flag)
		{
			this.kind = kind;
			this.labelId = labelId;
			this.spec = spec;
			this.privacy = privacy;
			this.flag = flag;
		}
	}

	private final int nameId;
	private final String key;
	private final Param[] params;

	public StateSpec (int code, int nameId, int category, String onAction, String offAction, String key, Object... groups)
	{
		super (code, category);
		this.nameId = nameId;
		this.key = key;
		// Five values per param; a trailing partial group is dropped, e.g. 12 values give 2
		// params.
		params = new Param[groups.length / 5];
		// A value of the wrong type fails here with ClassCastException.
		for (int i = 0; i < params.length; i++)
			params[i] = new Param ((Integer) groups[i * 5], (Integer) groups[i * 5 + 1], (String) groups[i * 5 + 2],
				(Integer) groups[i * 5 + 3], (Integer) groups[i * 5 + 4]);
	}

	public int getNameId ()
	{
		return nameId;
	}

	public String getKey ()
	{
		return key;
	}

	public String getDescription ()
	{
		return describe (key);
	}

	public int getParamCount ()
	{
		return params.length;
	}

	public Param getParam (int index)
	{
		return params[index];
	}

	public int getParamLabelId (int index)
	{
		return params[index].labelId;
	}

	public int getParamKind (int index)
	{
		return params[index].kind;
	}

	public ArgPrivacy getParamHint (int index)
	{
		// privacy is an ArgPrivacy ordinal; one out of range throws.
		return ArgPrivacy.values ()[params[index].privacy];
	}
}
