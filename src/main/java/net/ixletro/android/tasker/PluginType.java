package net.ixletro.android.tasker;

/**
 * What a plugin app offers.
 */
public enum PluginType
{
	/**
	 * getBaseCode gives Event 10000 and the other two 1000, and getEditAction maps each to its own
	 * edit intent.
	 */
	Condition,
	Event,
	Action
}
