/*
 * Keeps a scene menu's name in param 0 and its item labels in param 1 as one newline-joined
 * string. configureView fills a ListView with each label after resolving its variables against the
 * parent's variables. attachListeners reports a tap as ItemSelected with a 1-based index and the
 * label as shown. The item layout scene lives only in a field, never in a param, so copy passes it
 * across itself.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A menu in a scene: a list of items, each laid out by the item layout scene; tapping one fires
 * ItemSelected with %tap_index and %tap_label.
 */
public final class MenuElement extends BaseElement implements ElementContract
{
	private static final int PI_ITEMS = 1;

	protected static final ElementDefinition definition = new ElementDefinition (2,
		1, 0x4e9, "sename:1", 0,
		1, -1, "t:99:?", 0);

	private static final int[] featureIds = { 0x20a };

	private Scene itemLayout;

	public MenuElement (String name, Scene itemLayout)
	{
		super (ElementKind.MENU);
		setParam (0, name);
		this.itemLayout = itemLayout;
	}

	public MenuElement (ElementData data)
	{
		super (ElementKind.MENU, data, "MenuElement", 1);
	}

	public Scene getItemLayout ()
	{
		return itemLayout;
	}

	/**
	 * The items' labels, kept one a line.
	 */
	public List getItems ()
	{
		String items = getStringParam (PI_ITEMS);
		// An empty param gives an empty list rather than one empty item. Example: "A\nB" gives [A,
		// B]. Trailing empty lines are dropped by split, so "A\n\n" gives [A].
		return items.length () == 0 ? new ArrayList<String> () : new ArrayList<String> (Arrays.asList (items.split ("\n")));
	}

	public void setItems (List items)
	{
		// A label that holds a newline is read back as more than one item.
		setParam (PI_ITEMS, TextUtils.join ("\n", items));
	}

	@Override
	public View createView (Context context, int forceTheme)
	{
		return new ListView (context);
	}

	@Override
	public void configureView (Context context, ViewHolder vh, int forceTheme)
	{
		List<String> labels = new ArrayList<String> ();
		for (Object item : getItems ())
			labels.add (VariableResolver.resolve (context, (String) item, getParentVars ()));
		((ListView) getElementView ()).setAdapter (new ArrayAdapter<String> (context, android.R.layout.simple_list_item_1, labels));
	}

	@Override
	public void attachListeners (final ElementCallback callback, ElementState state)
	{
		((ListView) getElementView ()).setOnItemClickListener (new AdapterView.OnItemClickListener ()
		{
			@Override
			public void onItemClick (AdapterView<?> parent, View view, int position, long id)
			{
				// The position is 0-based, so the first row reports %tap_index 1. The label comes
				// from the adapter, so it is the resolved text, not the stored one.
				fireEvent (callback, EventType.ItemSelected, new VariableValue ("%tap_index", position + 1),
					new VariableValue ("%tap_label", String.valueOf (parent.getItemAtPosition (position))));
			}
		});
	}

	@Override
	public String getValueText (Context context)
	{
		return getStringParam (PI_ITEMS);
	}

	@Override
	public BaseElement copy (boolean copyId)
	{
		MenuElement copy = new MenuElement (toData (0));
		// The layout is a field rather than a param, so it is set on the copy here, and both
		// elements share the same Scene.
		copy.itemLayout = itemLayout;
		return copy;
	}

	@Override
	public int[] getFeatureIds ()
	{
		return featureIds;
	}

	@Override
	protected ElementDefinition getDefinition ()
	{
		return definition;
	}
}
