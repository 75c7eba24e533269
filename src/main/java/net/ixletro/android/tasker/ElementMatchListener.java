package net.ixletro.android.tasker;

/**
 * Told which parts of a scene's properties matched a search.
 */
public interface ElementMatchListener
{
	void onPromptMatch ();

	void onTitleMatch ();

	void onSubtitleMatch ();

	void onElementMatch ();
}
