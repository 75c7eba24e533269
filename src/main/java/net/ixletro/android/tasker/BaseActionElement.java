/*
 * Holds an element's list of action entries. The list is read from ElementData after the base
 * params and is written by saveEntries under the keys entries, e<i>.task, e<i>.label and
 * e<i>.icon. Subclasses supply the adapter, new entries and the strategy.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * An element that owns a list of action entries, saved after its params.
 */
public abstract class BaseActionElement extends BaseElement
{
	protected ArrayList<ActionList> entries = new ArrayList<ActionList> ();
	protected ActionEvent adapter = null;

	protected BaseActionElement (ElementKind kind)
	{
		super (kind);
	}

	protected BaseActionElement (ElementKind kind, ElementData data, String configName, int version)
	{
		super (kind, data, configName, version);

		int count = data.getInt ("entries", 0);
		for (int i = 0; i < count; i++)
		{
			// A missing task key gives an entry with no action, and the label may be null. The
			// icon is wrapped in an IconHolder even when its key is missing.
			String task = data.getString ("e" + i + ".task");
			entries.add (new ActionList (task == null ? null : new ActionItem (task),
				data.getString ("e" + i + ".label"), new IconHolder (data.getString ("e" + i + ".icon"))));
		}
	}

	public abstract ActionEvent createAdapter (Context context, AdapterHost host, EditMode mode, Bundle vars);

	public abstract ActionList createActionList ();

	public abstract Strategy getStrategy ();

	public int getListCount ()
	{
		return entries.size ();
	}

	public ActionList getList (int index)
	{
		return entries.get (index);
	}

	protected void saveEntries (ArrayList<ActionList> entries, ElementData data, int propertyFlags)
	{
		data.putInt ("entries", entries.size ());
		for (int i = 0; i < entries.size (); i++)
		{
			ActionList entry = entries.get (i);
			// A null action or label and an empty icon are skipped, so loading reads them back as
			// missing. The count still covers every entry.
			if (entry.hasAction ())
				data.putString ("e" + i + ".task", entry.getAction ().taskName);
			if (entry.label != null)
				data.putString ("e" + i + ".label", entry.label);
			if (entry.icon != null && !entry.icon.isEmpty ())
				data.putString ("e" + i + ".icon", entry.icon.getRef ());
		}
	}
}
