package net.ixletro.android.tasker;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.util.Set;

/**
 * An icon given by reference: the name of one of the app's drawables or the path of an image file.
 */
public final class IconHolder
{
	private final String ref;

	public IconHolder (String ref)
	{
		this.ref = ref == null ? "" : ref;
	}

	public String getRef ()
	{
		return ref;
	}

	public boolean isEmpty ()
	{
		return ref.length () == 0;
	}

	/**
	 * Null when the reference names neither a drawable nor a readable image.
	 */
	public Drawable getDrawable (Context context)
	{
		if (isEmpty ())
			return null;

		int id = context.getResources ().getIdentifier (ref, "drawable", context.getPackageName ());

		return id != 0 ? context.getDrawable (id) : Drawable.createFromPath (ref);
	}

	public void addTo (Set<String> refs)
	{
		refs.add (ref);
	}
}
