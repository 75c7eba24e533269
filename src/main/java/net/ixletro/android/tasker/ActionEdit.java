package net.ixletro.android.tasker;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Edits an action (its code in the "code" extra): one field per argument, under its label. For
 * the Java function action (664) a button beside the class field offers the known classes: a tap
 * picks one, a long press opens its documentation.
 */
public class ActionEdit extends MyActivity
{
	public static final String EXTRA_CODE = "code";
	static final int JAVA_FUNCTION = 664;
	/**
	 * This is the index of the Java function's class argument, the field the chooser fills.
	 */
	static final int CLASS_ARG = 1;
	/**
	 * The reference that class documentation pages are read from.
	 */
	static final String DOCS_BASE = "https://developer.android.com/";

	EditText[] argFields;
	Button classButton = null;

	@Override
	protected void onCreate (Bundle savedInstanceState)
	{
		super.onCreate (savedInstanceState);

		// Without the extra, the Java function action is edited.
		int code = getIntent ().getIntExtra (EXTRA_CODE, JAVA_FUNCTION);
		setTitle (ActionSpecs.getActionName (code));

		LinearLayout rows = new LinearLayout (this);
		rows.setOrientation (LinearLayout.VERTICAL);
		argFields = new EditText[ActionSpecs.getArgCount (code)];
		for (int i = 0; i < argFields.length; i++)
		{
			TextView label = new TextView (this);
			label.setText (ActionSpecs.getOptionLabel (getResources (), code, i));
			rows.addView (label);
			argFields[i] = new EditText (this);
			rows.addView (argFields[i]);
			// Only this field gets a chooser button, placed right under it.
			if (code == JAVA_FUNCTION && i == CLASS_ARG)
			{
				classButton = new Button (this);
				classButton.setText (R.string.label_choose);
				classButton.setOnClickListener (new View.OnClickListener ()
				{
					@Override
					public void onClick (View v)
					{
						showClassChooser ();
					}
				});
				rows.addView (classButton);
			}
		}

		// The rows scroll, so an action with many arguments stays reachable.
		ScrollView scroll = new ScrollView (this);
		scroll.addView (rows);
		setContentView (scroll);
	}

	/**
	 * The classes of R.array.java_classes; the class field keeps its suffix, if it has one.
	 */
	void showClassChooser ()
	{
		final List<String> packages = new ArrayList<String> ();
		final List<String> classes = new ArrayList<String> ();
		for (String name : getResources ().getStringArray (R.array.java_classes))
		{
			// Every entry must hold a dot; without one, lastIndexOf gives -1 and substring throws.
			int dot = name.lastIndexOf ('.');
			packages.add (name.substring (0, dot));
			classes.add (name.substring (dot + 1));
		}

		EditText target = argFields[CLASS_ARG];
		// Part 1 of the split spec is the suffix; when it is non-empty, it is kept on a pick.
		boolean keepSuffix = ClassNames.splitSpec (StringUtils.textOf (target))[1].length () > 0;
		final ClassPickHandler handler = new ClassPickHandler (this, packages, classes, keepSuffix, target);

		final AlertDialog dialog = new AlertDialog.Builder (this)
			.setItems (getResources ().getStringArray (R.array.java_classes), new DialogInterface.OnClickListener ()
			{
				@Override
				public void onClick (DialogInterface d, int which)
				{
					// A tap sends what 1 with the row index; per the class comment, it picks that
					// class.
					send (handler, 1, which);
				}
			})
			.show ();
		// The list exists only once the dialog is shown, so the listener is added after show().
		dialog.getListView ().setOnItemLongClickListener (new AdapterView.OnItemLongClickListener ()
		{
			@Override
			public boolean onItemLongClick (AdapterView<?> parent, View view, int position, long id)
			{
				// The dialog is closed before the documentation page is asked for.
				dialog.dismiss ();
				send (handler, 2, position);
				// Returning true consumes the press, so no tap follows the long press.
				return true;
			}
		});
	}

	private static void send (ClassPickHandler handler, int what, int index)
	{
		// The index travels in the message data under "index"; what is 1 for a pick and 2 for
		// documentation.
		Message msg = handler.obtainMessage (what);
		Bundle data = new Bundle ();
		data.putInt ("index", index);
		msg.setData (data);
		handler.sendMessage (msg);
	}

	/**
	 * Opens the page in a browser the user chooses, the chooser titled by the string of that id.
	 */
	void showClassDocs (String page, int titleId)
	{
		// page is appended to DOCS_BASE as it stands, so it must be a path below that base.
		Intent view = new Intent (Intent.ACTION_VIEW, Uri.parse (DOCS_BASE + page));
		startActivity (Intent.createChooser (view, ResourceArrays.getString (this, titleId)));
	}
}
