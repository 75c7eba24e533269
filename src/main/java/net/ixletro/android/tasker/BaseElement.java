package net.ixletro.android.tasker;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the scene elements: params defined by an ElementDefinition, loaded from and saved to
 * ElementData with the tasks of their events (keys ev and the event's name) and the Key event's
 * filter (evKey.keys, evKey.consume), the element's view, and the events it fires to an
 * ElementCallback.
 */
public abstract class BaseElement
{
	// a move longer than this, in pixels, is a stroke rather than a click
	private static final int STROKE_MIN_LENGTH = 50;

	private final ElementKind kind;
	private final ElementParam[] params;
	/**
	 * Each event has at most one task and one spec; setting it again replaces it.
	 */
	private final Map<EventType, String> eventTasks = new HashMap<EventType, String> ();
	private final Map<EventType, Object> eventSpecs = new HashMap<EventType, Object> ();

	Scene scene = null;
	private View elementView = null;
	private Bundle parentVars = null;
	// left, top, width and height in each orientation
	private final int[][] geometry = new int[Orientation.values ().length][4];
	/**
	 * This is always portrait, so every accessor without an Orientation uses the portrait row.
	 */
	private final Orientation current = Orientation.Port;
	private boolean visible = true, autoVisible = false;

	protected BaseElement (ElementKind kind)
	{
		this.kind = kind;

		// This runs from the constructor, before subclass fields are set, so getDefinition must
		// not rely on them.
		ElementDefinition def = getDefinition ();
		params = new ElementParam[def.getParamCount ()];
		for (int i = 0; i < params.length; i++)
			params[i] = new ElementParam (def.getDefault (i));
	}

	/**
	 * Params missing from the data keep their defaults.
	 */
	protected BaseElement (ElementKind kind, ElementData data, String configName, int version)
	{
		this (kind);

		// A different name or a newer version is only logged; loading goes on.
		if (!configName.equals (data.getName ()) || data.getVersion () > version)
			Logger.warn ("Element", configName + ": loading " + data.getName () + " version " + data.getVersion ());

		// Params are keyed p0, p1 and so on by index, so the definition's order must stay as it
		// was when saved.
		for (int i = 0; i < params.length; i++)
			if (data.hasKey ("p" + i))
				params[i].set (data.getString ("p" + i));

		for (int o = 0; o < geometry.length; o++)
			for (int g = 0; g < 4; g++)
				geometry[o][g] = data.getInt ("g" + o + g, 0);

		for (EventType event : EventType.values ())
			if (data.hasKey ("ev" + event.name ()))
				setEventTask (event, data.getString ("ev" + event.name ()));
		if (data.hasKey ("evKey.keys"))
			setEventSpec (EventType.Key, new KeyEventFilter (data.getString ("evKey.keys"), data.getInt ("evKey.consume") != 0));
	}

	public abstract View createView (Context context, int forceTheme);

	public abstract void configureView (Context context, ViewHolder vh, int forceTheme);

	public abstract String getValueText (Context context);

	public abstract BaseElement copy (boolean copyId);

	protected abstract ElementDefinition getDefinition ();

	/**
	 * An element without events needs no listeners.
	 */
	public void attachListeners (ElementCallback callback, ElementState state)
	{
	}

	/**
	 * An element without choices gives none.
	 */
	public String[] getOptions (Resources resources, int optionId)
	{
		return null;
	}

	/**
	 * The events an element fires, parallel to the features they need; none by default.
	 */
	public EventType[] getEvents ()
	{
		return new EventType[0];
	}

	public int[] getFeatureIds ()
	{
		return new int[0];
	}

	/**
	 * Saved under the element's class name, version 1.
	 */
	public ElementData toData (int propertyFlags)
	{
		// The simple class name is the config name the loading constructor compares with.
		ElementData data = new ElementData (getClass ().getSimpleName (), 1);
		saveTo (data, propertyFlags);
		return data;
	}

	public View getView ()
	{
		return elementView;
	}

	/**
	 * Shows the element in a scene: makes its view, takes its value from the variables, configures
	 * the view and attaches the listeners that fire its events to the callback.
	 */
	public View bind (Context context, Scene scene, Bundle vars, ElementCallback callback, ElementState state, int forceTheme)
	{
		// Scene and vars are kept before the view is made, so createView and restoreValue can use
		// them.
		this.scene = scene;
		parentVars = vars;
		elementView = createView (context, forceTheme);
		// restoreValue runs with or without a view. configureView runs only with one, and gets no
		// ViewHolder.
		restoreValue (context, vars);
		if (elementView != null)
			configureView (context, null, forceTheme);
		// Listeners are attached last, once the view is configured.
		attachListeners (callback, state);

		return elementView;
	}

	public void unbind ()
	{
		if (elementView != null)
		{
			// Clearing all three listeners leaves the view no reference back to this element or
			// its callback.
			elementView.setOnClickListener (null);
			elementView.setOnLongClickListener (null);
			elementView.setOnTouchListener (null);
		}
		elementView = null;
	}

	public void restoreValue (Context context, Bundle vars)
	{
	}

	public boolean isFlagSet (int flag)
	{
		return false;
	}

	/**
	 * Whether the element may be pressed now; an element may show that it is pressed.
	 */
	protected boolean isAllowed ()
	{
		return true;
	}

	/**
	 * Ends what isAllowed showed.
	 */
	protected void reset ()
	{
	}

	public void saveTo (ElementData data, int propertyFlags)
	{
		// Params are saved as text, whatever their type.
		for (int i = 0; i < params.length; i++)
			data.putString ("p" + i, params[i].getString ());
		for (int o = 0; o < geometry.length; o++)
			for (int g = 0; g < 4; g++)
				data.putInt ("g" + o + g, geometry[o][g]);
		for (Map.Entry<EventType, String> e : eventTasks.entrySet ())
			data.putString ("ev" + e.getKey ().name (), e.getValue ());
		// The Key event's spec must be a KeyEventFilter, or this cast throws.
		KeyEventFilter filter = (KeyEventFilter) getEventSpec (EventType.Key);
		if (filter != null)
		{
			// A filter with no key list is saved with an empty one.
			data.putString ("evKey.keys", filter.hasKeyList () ? filter.getKeyList () : "");
			data.putInt ("evKey.consume", filter.consumesKey () ? 1 : 0);
		}
	}

	/**
	 * The element's name (its first param, when that is text) matches the filter, or is the
	 * identifier searched for.
	 */
	public boolean matchFilter (String filter, String filterIdentifier)
	{
		String name = getName ();
		// The identifier is compared only with a non-null name.
		return VariableResolver.matches (name, filter, true) || (name != null && name.equals (filterIdentifier));
	}

	public String getHelpPage ()
	{
		return null;
	}

	public String getKind ()
	{
		return kind.name ();
	}

	/**
	 * The element supports the features of its events.
	 */
	public boolean isSupported (int feature, int osVersion)
	{
		// A feature counts only if getFeatureIds lists it, so by default nothing is supported.
		return StringUtils.indexOf (feature, getFeatureIds ()) != -1;
	}

	public String getDisplayName (Resources resources)
	{
		String name = getName ();
		// A null or empty name falls back to the kind's name.
		return TextUtils.isEmpty (name) ? getKind () : name;
	}

	public ElementKind getType ()
	{
		return kind;
	}

	String getName ()
	{
		// Only a text first param is a name; otherwise this gives null.
		return getDefinition ().getType (0) == ElementDefinition.TYPE_STRING ? params[0].getString () : null;
	}

	// ---- events

	public void setEventTask (EventType event, String taskName)
	{
		eventTasks.put (event, taskName);
	}

	public boolean hasEventTask (EventType event)
	{
		// A task set to null counts as none.
		return eventTasks.get (event) != null;
	}

	/**
	 * Null where the element has no task for the event.
	 */
	public String getEventTask (EventType event)
	{
		return eventTasks.get (event);
	}

	public void setEventSpec (EventType event, Object spec)
	{
		eventSpecs.put (event, spec);
	}

	public boolean hasEventSpec (EventType event)
	{
		return eventSpecs.get (event) != null;
	}

	public Object getEventSpec (EventType event)
	{
		return eventSpecs.get (event);
	}

	/**
	 * Hands the event with its variables to the callback, if there is one.
	 */
	public void fireEvent (ElementCallback callback, EventType event, VariableValue... vars)
	{
		Bundle bundle = new Bundle ();
		// A later value with the same name replaces an earlier one.
		for (VariableValue v : vars)
			bundle.putString (v.name, v.value);

		// Without a callback, the event is only logged.
		if (callback != null)
			callback.onElementEvent (this, event, bundle);
		else
			Logger.warn ("Element", getKind () + ": " + event + ": no callback");
	}

	/**
	 * Click and long click fire when the element has a task for them; returns whether either was
	 * bound.
	 */
	protected boolean bindClickListeners (View view, final ElementState state, final ElementCallback callback)
	{
		boolean bound = false;

		if (hasEventTask (EventType.Click))
		{
			view.setOnClickListener (new View.OnClickListener ()
			{
				@Override
				public void onClick (View v)
				{
					fireEvent (callback, EventType.Click);
				}
			});
			bound = true;
		}

		if (hasEventTask (EventType.LongClick))
		{
			view.setOnLongClickListener (new View.OnLongClickListener ()
			{
				@Override
				public boolean onLongClick (View v)
				{
					fireEvent (callback, EventType.LongClick);
					// The long click is consumed, so no click follows it.
					return true;
				}
			});
			bound = true;
		}

		return bound;
	}

	/**
	 * Shows the press (isAllowed, then reset) of one element of the scene at a time, and fires
	 * Stroke for a long enough move when the element has a task for it. Without click listeners the
	 * touch is kept from its start, so that the whole move is seen.
	 */
	protected void bindStrokeListener (View view, final ElementState state, final ElementCallback callback, final boolean hasClickListener)
	{
		view.setOnTouchListener (new View.OnTouchListener ()
		{
			// This is where the current touch started, one pair per listener.
			float startX, startY;

			@Override
			public boolean onTouch (View v, MotionEvent event)
			{
				switch (event.getActionMasked ())
				{
					case MotionEvent.ACTION_DOWN:
						startX = event.getX ();
						startY = event.getY ();
						// Only the first element touched is marked; others are not until it lifts.
						if (state.pressed == null && isAllowed ())
							state.pressed = BaseElement.this;
						// Returning true claims the gesture so UP reaches this listener. With a
						// click listener, false leaves the click to the view.
						return !hasClickListener;

					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						// Only the element that marked itself calls reset and clears the mark.
						if (state.pressed == BaseElement.this)
						{
							reset ();
							state.pressed = null;
						}
						// CANCEL never fires a stroke. The straight distance must reach 50 px,
						// e.g. 30 right and 40 down is exactly 50 and fires.
						if (event.getActionMasked () == MotionEvent.ACTION_UP && hasEventTask (EventType.Stroke)
								&& Math.hypot (event.getX () - startX, event.getY () - startY) >= STROKE_MIN_LENGTH)
						{
							fireEvent (callback, EventType.Stroke);
							// The UP is consumed, so the view does not take a stroke as a click.
							return true;
						}
						return false;

					default:
						return false;
				}
			}
		});
	}

	// ---- params

	public ElementParam getParam (int index)
	{
		return params[index];
	}

	public int getIntParam (int index)
	{
		return params[index].getInt ();
	}

	public boolean getBoolParam (int index)
	{
		return params[index].getBool ();
	}

	public String getStringParam (int index)
	{
		return params[index].getString ();
	}

	public IconHolder getIconParam (int index)
	{
		return params[index].getIcon ();
	}

	public void setParam (int index, int value)
	{
		// Ints are stored as decimal text, like every param.
		params[index].set (String.valueOf (value));
	}

	public void setParam (int index, String value)
	{
		params[index].set (value);
	}

	/**
	 * The value with its variables resolved; the default when that is empty or still holds a
	 * variable.
	 */
	public static String resolveParamValue (Context context, String value, String defaultValue, Bundle vars)
	{
		String resolved = VariableResolver.resolve (context, value, vars);
		// Resolving comes first, so a variable that is set but empty also gives the default.
		return (TextUtils.isEmpty (resolved) || VariableResolver.hasVariable (resolved)) ? defaultValue : resolved;
	}

	public Bundle getParentVars ()
	{
		return parentVars;
	}

	// ---- view

	/**
	 * An element that can be read-only makes its view so itself.
	 */
	public void setReadOnly (boolean readOnly)
	{
	}

	public boolean hasView ()
	{
		return elementView != null;
	}

	public View getElementView ()
	{
		return elementView;
	}

	public int getElementWidth ()
	{
		return geometry[current.ordinal ()][2];
	}

	public int getElementHeight ()
	{
		return geometry[current.ordinal ()][3];
	}

	public int getCurrentHeight ()
	{
		return getElementHeight ();
	}

	public void setGeometry (Orientation o, int left, int top, int width, int height)
	{
		// The values go in as left, top, width, height.
		geometry[o.ordinal ()] = new int[]{ left, top, width, height };
	}

	public int getLeft ()
	{
		return geometry[current.ordinal ()][0];
	}

	public void setLeft (int left)
	{
		geometry[current.ordinal ()][0] = left;
	}

	public int getRight ()
	{
		// For example, left 20 and width 100 give a right of 120.
		return getLeft () + getElementWidth ();
	}

	public int getWidth ()
	{
		return getElementWidth ();
	}

	public int getWidth (Orientation o)
	{
		return geometry[o.ordinal ()][2];
	}

	public void setWidth (int width)
	{
		geometry[current.ordinal ()][2] = width;
	}

	public int getTop (Orientation o)
	{
		return geometry[o.ordinal ()][1];
	}

	public void setTop (Orientation o, int top)
	{
		geometry[o.ordinal ()][1] = top;
	}

	public int getHeight (Orientation o)
	{
		return geometry[o.ordinal ()][3];
	}

	public void setHeight (Orientation o, int height)
	{
		geometry[o.ordinal ()][3] = height;
	}

	public int getBottom (Orientation o)
	{
		return getTop (o) + getHeight (o);
	}

	public void setVisible (boolean visible)
	{
		this.visible = visible;
		// Hidden is GONE, so the element takes no room; without a view, only the flag changes.
		if (elementView != null)
			elementView.setVisibility (visible ? View.VISIBLE : View.GONE);
	}

	public boolean isVisible ()
	{
		return visible;
	}

	/**
	 * An auto-visible element is shown only while it has something to show.
	 */
	public void setAutoVisible (boolean autoVisible)
	{
		this.autoVisible = autoVisible;
	}

	public boolean isAutoVisible ()
	{
		return autoVisible;
	}

	/**
	 * The kinds of element have no labels of their own in this build.
	 */
	public static int[] getTypeLabelIds ()
	{
		// This returns an empty array, never null.
		return new int[0];
	}

	/**
	 * The element tests have no labels in this build.
	 */
	public static String[] getTestLabels (Resources res)
	{
		// This returns an empty array, never null.
		return new String[0];
	}
}
