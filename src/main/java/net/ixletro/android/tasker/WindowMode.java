package net.ixletro.android.tasker;

/**
 * A scene's screen orientation, in the order of the ActivityInfo.SCREEN_ORIENTATION_* codes -1 to
 * 10.
 */
public enum WindowMode
{
	/**
	 * The code is the ordinal minus one: Unspecified is -1, FullSensor is 10.
	 */
	Unspecified,
	Landscape,
	Portrait,
	User,
	Behind,
	Sensor,
	NoSensor,
	SensorLandscape,
	SensorPortrait,
	ReverseLandscape,
	ReversePortrait,
	FullSensor
}
