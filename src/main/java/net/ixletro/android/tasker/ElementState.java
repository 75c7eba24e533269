package net.ixletro.android.tasker;

/**
 * Touch state shared by the elements of a scene: the element being pressed, if any.
 */
public final class ElementState
{
	/**
	 * Null while no element is pressed; one element at most.
	 */
	BaseElement pressed = null;
}
