package net.ixletro.android.tasker;

/**
 * The screen that shows an element's action list.
 */
public interface AdapterHost
{
}
