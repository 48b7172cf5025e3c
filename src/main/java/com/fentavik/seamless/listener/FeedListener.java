/*
 * On failure the caller gets back the adapter it started with and can keep showing it; on success
 * the adapter and the click listener belong together.
 */
package com.fentavik.seamless.listener;

import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * Receives the outcome of a FeedManager request on the UI thread: either the merged adapter with a
 * click listener that maps rows back to the content's own positions, or the original adapter.
 */
public interface FeedListener {

	void onAdLoad(ListAdapter adapter, AdapterView.OnItemClickListener onItemClickListener);

	void onAdFailed(ListAdapter adapter);
}
