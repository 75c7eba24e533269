package net.ixletro.android.tasker;

/**
 * An entry of an element's action list: its action, label and icon, each of which may be missing.
 */
public final class ActionList
{
	/**
	 * A null action means the entry runs nothing; hasAction tests it.
	 */
	final ActionItem action;
	final String label;
	final IconHolder icon;

	public ActionList (ActionItem action, String label, IconHolder icon)
	{
		this.action = action;
		this.label = label;
		this.icon = icon;
	}

	public boolean hasAction ()
	{
		return action != null;
	}

	public ActionItem getAction ()
	{
		return action;
	}
}
