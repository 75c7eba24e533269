package net.ixletro.android.tasker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A list of labelled items, each with an icon and an id, to choose one from.
 */
public final class ItemPopup
{
	/**
	 * Told the id and label of the chosen item.
	 */
	public interface OnItemChosenListener
	{
		void onItemChosen (int id, String label);
	}

	private final Activity activity;
	private final ArrayList<String> labels = new ArrayList<String> ();
	private final ArrayList<IconHolder> icons = new ArrayList<IconHolder> ();
	private final ArrayList<Integer> ids = new ArrayList<Integer> ();
	private final ArrayList<LabelPosition> positions = new ArrayList<LabelPosition> ();
	private OnItemChosenListener listener = null;
	private TextUtils.TruncateAt ellipsize = null;
	private int selectedId = -1;

	/**
	 * The anchor is the view the list was asked for from.
	 */
	public ItemPopup (Activity activity, View anchor)
	{
		this.activity = activity;
	}

	public void addItem (String label, IconHolder icon, int id, LabelPosition position)
	{
		labels.add (label);
		icons.add (icon);
		ids.add (id);
		positions.add (position);
	}

	public int getItemCount ()
	{
		return labels.size ();
	}

	/**
	 * Marks the item with that id, if there is one, when the list shows.
	 */
	public void select (int id, boolean highlight, boolean scrollTo)
	{
		selectedId = highlight ? id : -1;
	}

	public ItemPopup setOnItemChosenListener (OnItemChosenListener listener)
	{
		this.listener = listener;
		return this;
	}

	public ItemPopup setEllipsize (TextUtils.TruncateAt where)
	{
		ellipsize = where;
		return this;
	}

	public void show ()
	{
		ArrayAdapter<String> adapter = new ArrayAdapter<String> (activity, android.R.layout.select_dialog_singlechoice, labels)
		{
			@Override
			public View getView (int position, View convertView, ViewGroup parent)
			{
				TextView tv = (TextView) super.getView (position, convertView, parent);
				tv.setSingleLine (true);
				tv.setEllipsize (ellipsize);
				IconHolder icon = icons.get (position);
				android.graphics.drawable.Drawable d = icon == null ? null : icon.getDrawable (activity);
				if (positions.get (position) == LabelPosition.Bottom)
					tv.setCompoundDrawablesWithIntrinsicBounds (null, d, null, null);
				else
					tv.setCompoundDrawablesWithIntrinsicBounds (d, null, null, null);
				tv.setGravity (Gravity.CENTER_VERTICAL);
				return tv;
			}
		};

		new AlertDialog.Builder (activity)
			.setSingleChoiceItems (adapter, ids.indexOf (selectedId), new DialogInterface.OnClickListener ()
			{
				@Override
				public void onClick (DialogInterface dialog, int which)
				{
					dialog.dismiss ();
					if (listener != null)
						listener.onItemChosen (ids.get (which), labels.get (which));
				}
			})
			.show ();
	}
}
