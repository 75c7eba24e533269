package net.ixletro.android.tasker;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Environment;
import android.webkit.WebView;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Shows the help pages of the app's assets, and keeps the language files: each language but the
 * built-in one has a folder, and its file is downloaded from the base address that the langUrl
 * setting holds.
 */
public class HTMLView extends MyActivity
{
	static final String EXTRA_PAGE = "page";
	/**
	 * The setting that holds the base address of the language files; without it none is
	 * downloaded.
	 */
	public static final String PREF_LANG_URL = "langUrl";

	private static final String BUILT_IN_LANG = "en";
	private static final String TAG = "HTMLView";

	@Override
	protected void onCreate (Bundle savedInstanceState)
	{
		super.onCreate (savedInstanceState);

		WebView view = new WebView (this);
		setContentView (view);
		view.loadUrl ("file:///android_asset/" + getIntent ().getStringExtra (EXTRA_PAGE));
	}

	/**
	 * requestCode -1 asks for no result.
	 */
	public static void showPage (Activity activity, String page, int requestCode, AppIdRouter route)
	{
		Intent intent = new Intent (activity, HTMLView.class)
			.putExtra (EXTRA_PAGE, page);
		activity.startActivityForResult (intent, requestCode);
	}

	public static void showHelpPage (Activity activity, String page)
	{
		showPage (activity, page, -1, AppIdRouter.Inform);
	}

	/**
	 * Null for the built-in language, which has no folder.
	 */
	public static File getLangDir (String lang)
	{
		if (BUILT_IN_LANG.equals (lang))
			return null;
		return new File (Environment.getExternalStorageDirectory (), "net.ixletro.android.tasker/lang/" + lang);
	}

	public static String getLangFileName (Resources res, String lang)
	{
		return res.getString (R.string.lang_file_format, lang);
	}

	/**
	 * The language's position in the language list, the first where it is not listed.
	 */
	public static int getLangIndex (Resources res, String lang)
	{
		return Math.max (0, StringUtils.indexOf (lang, res.getStringArray (R.array.languages_short)));
	}

	/**
	 * The userguide page of the language at that position, empty where it has none.
	 */
	public static String getHelpForLangIndex (Resources res, int index)
	{
		return res.getStringArray (R.array.languages_help)[index];
	}

	/**
	 * Starts fetching the language's file into its folder; its end, done or failed, is broadcast
	 * as the completion of the download task (#1216). False when it cannot start.
	 */
	public static boolean startLangDownload (final Context context, final String lang)
	{
		final String base = StringUtils.getPrefs (context).getString (PREF_LANG_URL, "");
		final File dir = getLangDir (lang);
		if (base.length () == 0 || dir == null)
			return false;

		final String fileName = getLangFileName (context.getResources (), lang);
		final String taskName = ResourceArrays.getString (context, 1216);
		final Context app = context.getApplicationContext ();

		new Thread ("langDownload")
		{
			@Override
			public void run ()
			{
				boolean ok = download (base + "/" + lang + "/" + fileName, dir, fileName);
				app.sendBroadcast (TaskerIntent.getCompletionIntent (app, taskName, ok));
			}
		}.start ();

		return true;
	}

	/**
	 * The file is written under a temporary name and renamed when complete.
	 */
	private static boolean download (String address, File dir, String fileName)
	{
		File part = new File (dir, fileName + ".part");
		try
		{
			dir.mkdirs ();
			HttpURLConnection con = (HttpURLConnection) new URL (address).openConnection ();
			try
			{
				if (con.getResponseCode () != HttpURLConnection.HTTP_OK)
				{
					Logger.warn (TAG, address + ": " + con.getResponseCode ());
					return false;
				}
				InputStream in = con.getInputStream ();
				try
				{
					FileActions.writeStream (part, in);
				}
				finally
				{
					in.close ();
				}
			}
			finally
			{
				con.disconnect ();
			}
			return part.renameTo (new File (dir, fileName));
		}
		catch (Exception e)
		{
			Logger.warn (TAG, address + ": " + e.toString ());
			part.delete ();
			return false;
		}
	}

	public static ProgressDialog createProgressDialog (Context context)
	{
		ProgressDialog dialog = new ProgressDialog (context);
		dialog.setIndeterminate (true);
		dialog.setMessage (ResourceArrays.getString (context, 1216));
		dialog.show ();
		return dialog;
	}
}
