package net.ixletro.android.tasker;

/**
 * A scene's theme: the device's, or one with a dark or light action bar.
 */
public enum ThemeMode
{
	Default,
	DarkActionBar,
	LightActionBar
}
