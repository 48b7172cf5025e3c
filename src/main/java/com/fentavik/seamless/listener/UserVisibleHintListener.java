/*
 * AdItemPagerAdapter casts its cards to this type and calls it as the primary page changes.
 */
package com.fentavik.seamless.listener;

import android.view.View;

/**
 * Told when a page becomes, or stops being, the one the user sees.
 */
public interface UserVisibleHintListener {

	void onUserVisibleHintChanged(View view, boolean isVisibleToUser);
}
