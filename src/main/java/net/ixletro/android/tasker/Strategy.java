package net.ixletro.android.tasker;

/**
 * How an action list adapter reorders its entries.
 */
public enum Strategy
{
	None
}
