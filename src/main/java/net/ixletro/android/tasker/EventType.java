package net.ixletro.android.tasker;

/**
 * Events that scene elements fire.
 */
public enum EventType
{
	/**
	 * Ordinals follow this order; moving a constant changes them.
	 */
	ValueSelected,
	Click,
	LongClick,
	Stroke,
	Key,
	IconClick,
	ItemSelected
}
