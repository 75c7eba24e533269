package net.ixletro.android.tasker;

/**
 * How a scene template looks in the action editor: a caption for it.
 */
public final class ScenePreview
{
	/**
	 * Set once when made; the templates pass the scene's name.
	 */
	public String caption;

	ScenePreview (String caption)
	{
		this.caption = caption;
	}
}
