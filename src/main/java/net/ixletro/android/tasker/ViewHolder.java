package net.ixletro.android.tasker;

/**
 * Views of a scene that an element may configure itself against; none of the elements needs one.
 */
public final class ViewHolder
{
}
