/*
 * Used by AdItemPagerAdapter. Views are stored by position in one SparseArray per type, and
 * setViewTypeCount replaces every array, dropping any views already held.
 */
package com.fentavik.seamless.model;

import android.util.SparseArray;
import android.view.View;

/**
 * Pool of views that left their parent, kept per view type so they can be bound again. A view is
 * handed back for the position it last showed when there is one, otherwise any view of the type.
 */
public class RecycleBin {

	private SparseArray<View>[] scrapViews;

	public RecycleBin() {
		setViewTypeCount(1);
	}

	@SuppressWarnings("unchecked")
	public void setViewTypeCount(int viewTypeCount) {
		if (viewTypeCount < 1) {
			throw new IllegalArgumentException("Can't have a viewTypeCount < 1");
		}
		scrapViews = new SparseArray[viewTypeCount];
		for (int i = 0; i < viewTypeCount; i++) {
			scrapViews[i] = new SparseArray<View>();
		}
	}

	/**
	 * type must be below the count last set; a view added at a position already held replaces the
	 * earlier view, which then leaves the pool.
	 */
	public void addScrapView(View view, int position, int type) {
		scrapViews[type].put(position, view);
	}

	/**
	 * Removes and returns a view of the type, or null when the pool holds none.
	 */
	public View getScrapView(int position, int type) {
		SparseArray<View> views = scrapViews[type];
		if (views.size() == 0) {
			return null;
		}
		int index = views.indexOfKey(position);
		if (index < 0) {
			// With no view for this position, the one at the highest position is taken, since
			// SparseArray keeps its keys sorted.
			index = views.size() - 1;
		}
		View view = views.valueAt(index);
		views.removeAt(index);
		return view;
	}
}
