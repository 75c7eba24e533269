package net.ixletro.android.tasker;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.ConditionVariable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * A created scene and its display: while shown, its elements are bound, each view at its place,
 * in the window kind asked for (SceneActivity, a dialog, or an overlay window). It is the
 * ElementCallback of its elements: an event runs the element's task for it, with the event's
 * variables as the task's locals. The scene actions of the task runner work on the created scenes
 * by name; the popup, lock and passphrase actions show their template scenes.
 */
final class SceneDisplay implements ElementCallback
{
	private static final String TAG = "SceneDisplay";
	/**
	 * Created scenes by name, and every access holds this map's lock. A hidden scene stays here
	 * until destroy.
	 */
	private static final Map<String, SceneDisplay> created = new HashMap<String, SceneDisplay> ();

	final Scene scene;
	private final Context context;
	private final ElementState state = new ElementState ();
	private boolean statusBar = true, dismissable = true;
	private View root = null;
	private Activity activity = null;
	private Dialog dialog = null;
	private WindowManager.LayoutParams overlay = null;

	private SceneDisplay (Context context, Scene scene)
	{
		// The application context, so a created scene holds on to no activity past its life.
		this.context = context.getApplicationContext ();
		this.scene = scene;
	}

	/**
	 * Null for a scene that is not created.
	 */
	static SceneDisplay get (String name)
	{
		synchronized (created)
		{
			return created.get (name);
		}
	}

	/**
	 * Loads the scene of the data; false for one that the data does not hold.
	 */
	static boolean create (Context context, String name)
	{
		synchronized (created)
		{
			// Creating a scene twice keeps the first display, with its state and any window it
			// shows.
			if (created.containsKey (name))
				return true;
			Scene scene = TaskerData.getInstance (context).getScene (name);
			if (scene != null)
				created.put (name, new SceneDisplay (context, scene));
			return scene != null;
		}
	}

	/**
	 * Arguments: name, kind (SceneDisplaySpecs.displayTypeNames), horizontal and vertical position
	 * (0 to 200, 100 the middle), (unused), status bar, dismiss on back or outside. A scene not
	 * created yet is created first.
	 */
	static boolean show (Context context, final Action action, String name) throws Exception
	{
		if (!create (context, name))
			return false;
		final SceneDisplay display = get (name);
		// The window is built on the main thread, and the result of show comes back from there.
		return ExecuteService.onMainThread (new Callable<Boolean> ()
		{
			@Override
			public Boolean call ()
			{
				// Argument 1 picks the WindowKind by ordinal, so WindowKind must keep the order of
				// the kind names.
				return display.show (WindowKind.values ()[action.getIntArg (1).getValue ()], action.getIntArg (2).getValue (),
					action.getIntArg (3).getValue (), action.getBoolArg (5).getValue (), action.getBoolArg (6).getValue ());
			}
		});
	}

	static boolean hide (String name) throws Exception
	{
		SceneDisplay display = get (name);
		// A scene that was never created counts as a failed hide.
		return display != null && ExecuteService.onMainThread (display.hideCall ());
	}

	static boolean destroy (String name) throws Exception
	{
		// The scene is removed only after a successful hide, so destroying a scene that is not
		// created fails.
		if (!hide (name))
			return false;
		synchronized (created)
		{
			created.remove (name);
		}
		return true;
	}

	private boolean show (WindowKind kind, int x, int y, boolean statusBar, boolean dismissable)
	{
		// Any window already shown goes first, so a scene is only ever in one window at a time.
		hide ();
		this.statusBar = statusBar;
		this.dismissable = dismissable;
		if (kind == WindowKind.Activity)
		{
			// NEW_TASK is needed because this context is the application's, not an activity. The
			// activity binds the views itself in attach, and the position is not applied to it.
			context.startActivity (new Intent (context, SceneActivity.class).putExtra (SceneActivity.EXTRA_SCENE, scene.getName ())
				.addFlags (Intent.FLAG_ACTIVITY_NEW_TASK));
			return true;
		}

		if (kind == WindowKind.Dialog)
		{
			dialog = new Dialog (context);
			dialog.requestWindowFeature (Window.FEATURE_NO_TITLE);
			dialog.setContentView (buildRoot (context));
			dialog.setCancelable (dismissable);
			dialog.setCanceledOnTouchOutside (dismissable);
			dialog.setOnKeyListener (new DialogInterface.OnKeyListener ()
			{
				@Override
				public boolean onKey (DialogInterface d, int keyCode, KeyEvent event)
				{
					return event.getAction () == KeyEvent.ACTION_DOWN && handleKey (keyCode);
				}
			});
			dialog.setOnCancelListener (new DialogInterface.OnCancelListener ()
			{
				@Override
				public void onCancel (DialogInterface d)
				{
					hide ();
				}
			});
			// This window type lets a dialog from a non-activity context show over other apps; it
			// needs the draw-over-other-apps permission.
			dialog.getWindow ().setType (WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
			// A transparent window, so only the scene's own background shows.
			dialog.getWindow ().setBackgroundDrawableResource (android.R.color.transparent);
			WindowManager.LayoutParams params = dialog.getWindow ().getAttributes ();
			// Sized from portrait geometry, whatever the screen's orientation.
			params.width = scene.getWidth ();
			params.height = scene.getHeight (Orientation.Port);
			place (params, x, y);
			dialog.getWindow ().setAttributes (params);
			dialog.show ();
		}
		else
		{
			overlay = new WindowManager.LayoutParams (scene.getWidth (), scene.getHeight (Orientation.Port),
				WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, 0);
			place (overlay, x, y);
			windowManager ().addView (buildRoot (context), overlay);
		}
		return true;
	}

	/**
	 * The window's offset from the middle of the screen, by the position's part of the room left.
	 */
	private void place (WindowManager.LayoutParams params, int x, int y)
	{
		params.gravity = Gravity.CENTER;
		// The position 0..200 maps to minus or plus half of the spare room. For example, on a
		// 1080-pixel screen with a 480-pixel scene the room is 600: x 200 gives +300, x 0 gives
		// -300 and x 100 gives 0. A scene wider than the screen gets a room of 0 and stays
		// centred.
		params.x = (x - 100) * Math.max (0, context.getResources ().getDisplayMetrics ().widthPixels - scene.getWidth ()) / 200;
		params.y = (y - 100) * Math.max (0, context.getResources ().getDisplayMetrics ().heightPixels - scene.getHeight (Orientation.Port)) / 200;
	}

	private WindowManager windowManager ()
	{
		return (WindowManager) context.getSystemService (Context.WINDOW_SERVICE);
	}

	/**
	 * hide, for the main thread.
	 */
	private Callable<Boolean> hideCall ()
	{
		return new Callable<Boolean> ()
		{
			@Override
			public Boolean call ()
			{
				return hide ();
			}
		};
	}

	/**
	 * Takes the scene off the screen, unbinding its elements; it stays created.
	 */
	private boolean hide ()
	{
		// activity is set to null below, so the later onDestroy's detach does not match it and
		// does not hide again.
		if (activity != null)
			activity.finish ();
		if (dialog != null)
			dialog.dismiss ();
		// An overlay is removed through its root view; a dialog or activity takes its views with
		// it.
		if (overlay != null && root != null)
			windowManager ().removeView (root);
		// Unbinding on every hide means the next show binds fresh views.
		for (BaseElement e : scene.getElements ())
			e.unbind ();
		activity = null;
		dialog = null;
		overlay = null;
		root = null;
		return true;
	}

	/**
	 * The scene's view: its background, and each element bound at its place.
	 */
	View buildRoot (Context windowContext)
	{
		FrameLayout layout = new FrameLayout (windowContext);
		String background = scene.getBackground ();
		// Only a spec starting with '#' is applied; a null, empty or other spec leaves the layout
		// clear.
		if (background != null && background.startsWith ("#"))
			layout.setBackgroundColor (ColorUtils.parseColor (background));
		for (BaseElement e : scene.getElements ())
		{
			// An element that gives no view is skipped and takes no place.
			View view = e.bind (windowContext, scene, scene.getVariables (), this, state, 0);
			if (view == null)
				continue;
			// Portrait geometry is used, whatever the screen's orientation.
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams (e.getWidth (), e.getHeight (Orientation.Port));
			params.leftMargin = e.getLeft ();
			params.topMargin = e.getTop (Orientation.Port);
			view.setVisibility (e.isVisible () ? View.VISIBLE : View.GONE);
			layout.addView (view, params);
		}
		// Kept so that hide can remove an overlay and popup can set its tap.
		root = layout;
		return layout;
	}

	void attach (SceneActivity activity)
	{
		this.activity = activity;
		if (!statusBar)
			activity.getWindow ().addFlags (WindowManager.LayoutParams.FLAG_FULLSCREEN);
		activity.setContentView (buildRoot (activity));
	}

	/**
	 * The activity went: the scene is hidden, unless it is shown again already.
	 */
	void detach (SceneActivity gone)
	{
		// A new activity may already have attached by the time the old one is destroyed; in that
		// case the scene stays shown in the new one.
		if (activity == gone)
		{
			activity = null;
			hide ();
		}
	}

	boolean isDismissable ()
	{
		return dismissable;
	}

	/**
	 * Null where the scene has no properties element.
	 */
	PropertiesElement getProperties ()
	{
		// The first properties element wins.
		for (BaseElement e : scene.getElements ())
			if (e instanceof PropertiesElement)
				return (PropertiesElement) e;
		return null;
	}

	/**
	 * A key for the scene's window goes to its properties; true when it is consumed.
	 */
	boolean handleKey (int keyCode)
	{
		PropertiesElement properties = getProperties ();
		return properties != null && properties.handleKey (keyCode);
	}

	@Override
	public void onElementEvent (BaseElement element, EventType event, Bundle vars)
	{
		String name = element.getEventTask (event);
		// An element with no task for the event only logs a warning.
		Task task = name == null ? null : TaskerData.getInstance (context).getTask (name);
		if (task != null)
			ExecuteService.executeTask (context, task, 0, -1, -1, null, vars, scene.getName (), null);
		else
			Logger.warn (TAG, scene.getName () + ": " + event + ": no task " + name);
	}

	// ---- element changes: each finds the element of a created scene, and fails without it

	private static BaseElement element (Context context, Action action, Bundle vars)
	{
		// Argument 0 is the scene's name and argument 1 the element's. A scene that is not
		// created, or a missing element, gives null.
		SceneDisplay display = get (ExecuteService.getStringArgValue (context, 0, action, vars));
		return display == null ? null : display.scene.getElement (ExecuteService.getStringArgValue (context, 1, action, vars));
	}

	/**
	 * The change, on the main thread, to an element that is there; its view where it is shown.
	 */
	private static boolean change (Context context, Action action, Bundle vars, final ElementChange change) throws Exception
	{
		final BaseElement element = element (context, action, vars);
		// A missing element fails the action without a trip to the main thread.
		return element != null && ExecuteService.onMainThread (new Callable<Boolean> ()
		{
			@Override
			public Boolean call ()
			{
				// The view is null when the scene is not shown, and every change must allow for
				// that.
				change.apply (element, element.getElementView ());
				return true;
			}
		});
	}

	private interface ElementChange
	{
		void apply (BaseElement element, View view);
	}

	/**
	 * Replaces the text, or puts the new text at its start or end (ElementTextSpecs.positionNames).
	 */
	static boolean setText (final Context context, Action action, Bundle vars) throws Exception
	{
		final String text = ExecuteService.getStringArgValue (context, 3, action, vars);
		final int position = action.getIntArg (2).getValue ();
		return change (context, action, vars, new ElementChange ()
		{
			@Override
			public void apply (BaseElement e, View view)
			{
				// Position 0 replaces the text, 1 puts the new text first, and any other value
				// appends it. For example, with old "b" and new "a": 0 gives "a", 1 gives "ab" and
				// 2 gives "ba".
				String old = e.getValueText (context);
				e.scene.setElementText (e.getName (), position == 0 ? text : position == 1 ? text + old : old + text);
			}
		});
	}

	static boolean setTextColour (Context context, Action action, Bundle vars) throws Exception
	{
		// The colour is parsed before the change is queued, so a bad colour fails the action on
		// the calling thread.
		final int colour = ColorUtils.parseColor (ExecuteService.getStringArgValue (context, 2, action, vars));
		return change (context, action, vars, new ElementChange ()
		{
			@Override
			public void apply (BaseElement e, View view)
			{
				// Views that are not text views are left as they are.
				if (view instanceof TextView)
					((TextView) view).setTextColor (colour);
			}
		});
	}

	/**
	 * The colour, and the one while pressed where given.
	 */
	static boolean setBackColour (Context context, Action action, Bundle vars) throws Exception
	{
		final int colour = ColorUtils.parseColor (ExecuteService.getStringArgValue (context, 2, action, vars));
		final String pressed = ExecuteService.getStringArgValue (context, 3, action, vars);
		return change (context, action, vars, new ElementChange ()
		{
			@Override
			public void apply (BaseElement e, View view)
			{
				if (view == null)
					return;
				android.graphics.drawable.StateListDrawable states = new android.graphics.drawable.StateListDrawable ();
				// With an empty pressed colour there is one state only. The pressed state goes
				// first because a StateListDrawable uses the first state that matches, and the
				// empty set matches everything.
				if (pressed.length () > 0)
					states.addState (new int[] { android.R.attr.state_pressed }, new android.graphics.drawable.ColorDrawable (ColorUtils.parseColor (pressed)));
				states.addState (new int[0], new android.graphics.drawable.ColorDrawable (colour));
				view.setBackground (states);
			}
		});
	}

	static boolean setBorder (Context context, Action action, Bundle vars) throws Exception
	{
		final int width = action.getIntArg (2).getValue ();
		final int colour = ColorUtils.parseColor (ExecuteService.getStringArgValue (context, 3, action, vars));
		return change (context, action, vars, new ElementChange ()
		{
			@Override
			public void apply (BaseElement e, View view)
			{
				if (view == null)
					return;
				GradientDrawable border = new GradientDrawable ();
				// This replaces any background, including one that setBackColour set.
				border.setStroke (width, colour);
				view.setBackground (border);
			}
		});
	}

	/**
	 * Arguments: the orientation (port, land), x, y, and the time the view takes to move there.
	 */
	static boolean setPosition (Context context, final Action action, Bundle vars) throws Exception
	{
		final Orientation o = action.getIntArg (2).getValue () == 0 ? Orientation.Port : Orientation.Land;
		final int x = action.getIntArg (3).getValue (), y = action.getIntArg (4).getValue ();
		return change (context, action, vars, new ElementChange ()
		{
			@Override
			public void apply (BaseElement e, View view)
			{
				// The geometry changes in either orientation, but only a portrait change moves the
				// shown view, because views are laid out from portrait.
				e.setGeometry (o, x, y, e.getWidth (o), e.getHeight (o));
				if (view != null && o == Orientation.Port)
				{
					// placed there at once, and moved there from where it was over the time given
					FrameLayout.LayoutParams at = (FrameLayout.LayoutParams) view.getLayoutParams ();
					// The view is offset back to where it was drawn. For example, moving from
					// margin 50 to x 200 gives a translation of -150, which then animates to 0.
					view.setTranslationX (at.leftMargin - x);
					view.setTranslationY (at.topMargin - y);
					at.leftMargin = x;
					at.topMargin = y;
					view.setLayoutParams (at);
					// Argument 5 is the duration in milliseconds.
					view.animate ().translationX (0).translationY (0).setDuration (action.getIntArg (5).getValue ());
				}
			}
		});
	}

	static boolean setTextSize (Context context, Action action, Bundle vars) throws Exception
	{
		final int size = action.getIntArg (2).getValue ();
		return change (context, action, vars, new ElementChange ()
		{
			@Override
			public void apply (BaseElement e, View view)
			{
				if (view instanceof TextView)
					((TextView) view).setTextSize (TypedValue.COMPLEX_UNIT_SP, size);
			}
		});
	}

	static boolean setVisibility (Context context, Action action, Bundle vars) throws Exception
	{
		final boolean visible = action.getBoolArg (2).getValue ();
		return change (context, action, vars, new ElementChange ()
		{
			@Override
			public void apply (BaseElement e, View view)
			{
				// This goes through the element, not the view, so it works whether or not the
				// scene is shown.
				e.setVisible (visible);
			}
		});
	}

	// ---- the template scenes of dialog-like actions

	/**
	 * The scene that the action's layout argument names: one of the data, else a template; fitted
	 * to the action by ActionSpecs.applyActionLayout.
	 */
	private static SceneDisplay template (Context context, Action action, int layoutArg, Bundle vars)
	{
		String name = ExecuteService.getStringArgValue (context, layoutArg, action, vars);
		// A scene in the data wins over a template of the same name; with neither, a template is
		// built from the action's code.
		Scene scene = TaskerData.getInstance (context).getScene (name);
		if (scene == null)
			scene = ActionSpecs.getTemplateByName (context, name);
		if (scene == null)
			scene = ActionSpecs.createTemplateScene (context, action.getCode (), layoutArg);
		ActionSpecs.applyActionLayout (context, TaskerData.getInstance (context), scene, action, layoutArg, vars);
		// A new display that is not in created, so the scene actions cannot reach it by name.
		return new SceneDisplay (context, scene);
	}

	/**
	 * Shows the template as a dialog in the middle, runs the setup on its shown views, and waits
	 * for the end that the setup signals (ended true for success), or the timeout (0: none).
	 */
	private boolean showAndWait (long timeoutMs, final DialogSetup setup) throws Exception
	{
		// end is opened from view listeners on the main thread, so this method must run off that
		// thread, or the only way out would be the timeout.
		final ConditionVariable end = new ConditionVariable ();
		// An array so the listener can write to it; a timeout leaves it false.
		final boolean[] ok = { false };
		ExecuteService.onMainThread (new Callable<Boolean> ()
		{
			@Override
			public Boolean call ()
			{
				// Shown in the middle (100, 100), with the status bar, and not dismissable by back
				// or by a touch outside.
				show (WindowKind.Dialog, 100, 100, true, false);
				setup.apply (new DialogEnd ()
				{
					@Override
					public void ended (boolean success)
					{
						ok[0] = success;
						end.open ();
					}
				});
				return true;
			}
		});
		// A timeout of 0 or less waits with no limit.
		if (timeoutMs > 0)
			end.block (timeoutMs);
		else
			end.block ();
		// The dialog is hidden whichever way the wait ended.
		ExecuteService.onMainThread (hideCall ());
		return ok[0];
	}

	private interface DialogSetup
	{
		void apply (DialogEnd end);
	}

	private interface DialogEnd
	{
		void ended (boolean success);
	}

	/**
	 * Ends after its timeout, or on a tap.
	 */
	static boolean popup (Context context, Action action, Bundle vars) throws Exception
	{
		final SceneDisplay popup = template (context, action, 3, vars);
		// Argument 4 is in seconds, so 5 gives 5000 ms and 0 waits for a tap. The popup returns
		// true whether it was tapped or timed out.
		popup.showAndWait (action.getIntArg (4).getValue () * 1000L, new DialogSetup ()
		{
			@Override
			public void apply (DialogEnd end)
			{
				// The whole root view is the tap target.
				popup.root.setOnClickListener (endOnClick (end, true));
			}
		});
		return true;
	}

	private static View.OnClickListener endOnClick (final DialogEnd end, final boolean success)
	{
		return new View.OnClickListener ()
		{
			@Override
			public void onClick (View v)
			{
				end.ended (success);
			}
		};
	}

	/**
	 * Stays until the code is typed; its cancel button, where shown, ends it as failed.
	 */
	static boolean lock (Context context, Action action, Bundle vars) throws Exception
	{
		final String code = ExecuteService.getStringArgValue (context, 1, action, vars);
		final SceneDisplay lock = template (context, action, 6, vars);
		// There is no timeout: this waits until the code matches or cancel is tapped.
		return lock.showAndWait (0, new DialogSetup ()
		{
			@Override
			public void apply (final DialogEnd end)
			{
				// The template must have an element named TextEdit1 with a shown view.
				EditText edit = (EditText) lock.scene.getElement ("TextEdit1").getElementView ();
				edit.addTextChangedListener (new TextWatcher ()
				{
					@Override public void beforeTextChanged (CharSequence s, int start, int count, int after) { }
					@Override public void onTextChanged (CharSequence s, int start, int before, int count) { }

					@Override
					public void afterTextChanged (Editable s)
					{
						// The text is checked on every change, so the lock ends as soon as the
						// whole text equals the code; a longer text does not match.
						if (s.toString ().equals (code))
							end.ended (true);
					}
				});
				BaseElement cancel = lock.scene.getElement ("CancelButton");
				// The cancel button is optional; without it, only the code ends the lock.
				if (cancel != null && cancel.getElementView () != null)
					cancel.getElementView ().setOnClickListener (endOnClick (end, false));
			}
		});
	}

	/**
	 * The passphrase typed, when entered (the done or enter key), is kept under the key name of
	 * argument 1 for the encryption actions.
	 */
	static boolean enterKey (Context context, Action action, Bundle vars) throws Exception
	{
		final String keyName = ExecuteService.getStringArgValue (context, 1, action, vars);
		final SceneDisplay enter = template (context, action, 4, vars);
		return enter.showAndWait (action.getIntArg (5).getValue () * 1000L, new DialogSetup ()
		{
			@Override
			public void apply (final DialogEnd end)
			{
				((EditText) enter.scene.getElement ("TextEdit1").getElementView ()).setOnEditorActionListener (new TextView.OnEditorActionListener ()
				{
					@Override
					public boolean onEditorAction (TextView v, int actionId, KeyEvent event)
					{
						// event is null for input method actions, hence the null check. Any other
						// action returns false and is left to the default handling.
						boolean entered = actionId == EditorInfo.IME_ACTION_DONE || event != null && event.getKeyCode () == KeyEvent.KEYCODE_ENTER;
						if (entered)
						{
							// The key is stored before the end is signalled, so it is already set
							// when the wait returns true; a timeout leaves it unset.
							Encryption.setKey (keyName, v.getText ().toString ());
							end.ended (true);
						}
						return entered;
					}
				});
			}
		});
	}
}
