/*
 * Five constants naming a preceding fragment, with no data or behavior.
 */
package com.velsalin.core;

public enum PreviousFragmentKey
{
	pfSearchResultsFragment,
	pfRadiosFragment,
	pfMoodsFragment,
	pfPlaylistDetailFragment,
	pfHomeFragment
}
