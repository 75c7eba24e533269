package net.ixletro.android.tasker;

/**
 * How a scene template looks in the action editor: its scene and a caption.
 */
public final class ScenePreview
{
	public final Scene scene;
	public String caption;

	ScenePreview (Scene scene, String caption)
	{
		this.scene = scene;
		this.caption = caption;
	}
}
