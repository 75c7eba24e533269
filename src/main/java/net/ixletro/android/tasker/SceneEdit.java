package net.ixletro.android.tasker;

/**
 * The scene editor.
 */
public class SceneEdit extends MyActivity
{
}
