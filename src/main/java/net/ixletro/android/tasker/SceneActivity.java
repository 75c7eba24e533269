/*
 * Shows a created scene as an activity: onCreate looks the scene's display up by the extra and
 * attaches to it, or finishes when none is created. Keys go to the display first, the options menu
 * is built from its properties element, and onDestroy detaches, which hides the scene.
 */
package net.ixletro.android.tasker;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

/**
 * A created scene shown as an activity: its keys go to the scene's properties, and the items of
 * the properties' prompt are the options of its menu.
 */
public final class SceneActivity extends MyActivity
{
	static final String EXTRA_SCENE = "scene";

	private SceneDisplay display = null;

	@Override
	protected void onCreate (Bundle savedInstanceState)
	{
		super.onCreate (savedInstanceState);
		display = SceneDisplay.get (getIntent ().getStringExtra (EXTRA_SCENE));
		if (display == null)
			finish ();
		else
			display.attach (this);
	}

	@Override
	public boolean onKeyDown (int keyCode, KeyEvent event)
	{
		if (display.handleKey (keyCode))
			return true;
		// A scene that is not dismissable swallows back.
		if (keyCode == KeyEvent.KEYCODE_BACK && !display.isDismissable ())
			return true;
		return super.onKeyDown (keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu (Menu menu)
	{
		PropertiesElement properties = display.getProperties ();
		if (properties == null)
			return false;
		String[] items = properties.splitValues (this, display.scene.getVariables ());
		// Item ids start at 1, so id 2 maps back to values[1] below.
		for (int i = 0; i < items.length; i++)
			menu.add (0, i + 1, i, items[i]);
		return items.length > 0;
	}

	@Override
	public boolean onOptionsItemSelected (MenuItem item)
	{
		PropertiesElement properties = display.getProperties ();
		// The values are split again with the scene's current variables.
		properties.fireItemSelected (item.getItemId (), properties.splitValues (this, display.scene.getVariables ())[item.getItemId () - 1]);
		return true;
	}

	@Override
	protected void onDestroy ()
	{
		// Null when onCreate finished at once.
		if (display != null)
			display.detach (this);
		super.onDestroy ();
	}
}
