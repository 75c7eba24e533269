package net.ixletro.android.tasker;

import android.net.Uri;

/**
 * An image given by its address: a file or content URI.
 */
public final class ImageSpec
{
	private String uri = "";

	/**
	 * Takes file and content addresses only.
	 */
	public boolean setFromUri (Uri uri)
	{
		String scheme = uri.getScheme ();
		boolean ok = "file".equals (scheme) || "content".equals (scheme);
		if (ok)
			this.uri = uri.toString ();
		return ok;
	}

	public String getUri ()
	{
		return uri;
	}
}
