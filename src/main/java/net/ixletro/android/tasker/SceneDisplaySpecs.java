package net.ixletro.android.tasker;

/**
 * The ways a scene is shown, by the names scripts give, in the order of WindowKind.
 */
public final class SceneDisplaySpecs
{
	/**
	 * Indexed by a WindowKind ordinal; a new kind needs its name here.
	 */
	public static final String[] displayTypeNames = { "activity", "dialog", "overlay" };
}
