package net.ixletro.android.tasker;

import android.os.Bundle;

/**
 * Receives the events of a scene's elements, with the event's variables, to run the event's task.
 */
public interface ElementCallback
{
	void onElementEvent (BaseElement element, EventType event, Bundle vars);
}
