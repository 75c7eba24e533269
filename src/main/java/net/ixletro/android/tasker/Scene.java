package net.ixletro.android.tasker;

/**
 * A scene: the container that the elements live in.
 */
public final class Scene
{
	private final String name;
	private int renderFlags = 0;

	public Scene (String name)
	{
		this.name = name;
	}

	public String getName ()
	{
		return name;
	}

	/**
	 * Flags that the scene's elements render their images with; none is set yet.
	 */
	public int getRenderFlags ()
	{
		return renderFlags;
	}
}
