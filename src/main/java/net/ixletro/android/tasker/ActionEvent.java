package net.ixletro.android.tasker;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Shows an element's action entries: each entry's label, with its variables resolved, and icon.
 */
public final class ActionEvent extends BaseAdapter
{
	private final Context context;
	private final List<ActionList> entries;
	private final Bundle vars;
	/**
	 * The strategy is kept for the owning element; nothing in this adapter reads it.
	 */
	private Strategy strategy = Strategy.None;

	/**
	 * The host and mode are those the list is opened for; extra is not used by this adapter.
	 */
	public ActionEvent (Context context, AdapterHost host, EditMode mode, List<ActionList> entries, Object extra, Bundle vars)
	{
		this.context = context;
		this.entries = entries;
		this.vars = vars;
	}

	public void setStrategy (Strategy strategy)
	{
		this.strategy = strategy;
	}

	public Strategy getStrategy ()
	{
		return strategy;
	}

	@Override
	public int getCount ()
	{
		return entries.size ();
	}

	@Override
	public Object getItem (int position)
	{
		return entries.get (position);
	}

	@Override
	public long getItemId (int position)
	{
		return position;
	}

	@Override
	public View getView (int position, View convertView, ViewGroup parent)
	{
		// A recycled row is reused only if it is a TextView. Text and icon are both set every
		// time, so nothing of its last entry stays.
		TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView (context);
		ActionList entry = entries.get (position);
		// The label is resolved against vars on each draw, so a changed variable shows on the next
		// refresh.
		tv.setText (VariableResolver.resolve (context, entry.label, vars));
		// A null icon clears any drawable a recycled row still holds.
		tv.setCompoundDrawablesWithIntrinsicBounds (entry.icon == null ? null : entry.icon.getDrawable (context), null, null, null);
		return tv;
	}
}
