package net.ixletro.android.tasker;

/**
 * The editor of a scene element.
 */
public class SceneEditElement extends MyActivity
{
}
