package net.ixletro.android.tasker;

/**
 * The kinds of entry in the feature listing.
 */
public enum FeatureType
{
	/**
	 * Ordinals follow this order; reordering the constants changes them.
	 */
	FeatureState,
	FeatureStatePlugin,
	FeatureEvent,
	FeatureEventPlugin,
	FeatureAction,
	FeatureActionPlugin
}
