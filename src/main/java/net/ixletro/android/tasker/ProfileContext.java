package net.ixletro.android.tasker;

import android.content.Context;

/**
 * Base of the contexts a profile is made of. It keeps the context's name and whether it matched at
 * the last check.
 */
public abstract class ProfileContext implements Comparable
{
	/**
	 * This stays false until a subclass records a match.
	 */
	protected boolean matched = false;
	private String name = null;

	/**
	 * level is the version of the context's saved form, which the subclass writes itself.
	 */
	protected ProfileContext (int level)
	{
	}

	protected abstract Visibility getVisibility ();

	public abstract String getDescription (Context context);

	public abstract ElementData buildParams (int refID);

	public abstract ProfileContext duplicate ();

	protected void loadBase (ElementData data)
	{
		name = data.getString ("name");
	}

	protected void saveBase (ElementData data)
	{
		// A null or empty name is left out of the saved data altogether.
		if (hasName ())
			data.putString ("name", name);
	}

	public String getName ()
	{
		return name;
	}

	public boolean hasName ()
	{
		// An empty name counts as no name, the same as null.
		return name != null && name.length () > 0;
	}
}
