package net.ixletro.android.tasker;

/**
 * Marks the app's things that are saved as ElementData and rebuilt from it.
 */
public interface ElementContract
{
}
