/*
 * Polls the watched views on the main looper every 250 ms and passes each ad to the listener the
 * first time its view is at least half visible. observe adds a view and starts polling. Each check
 * drops the views that passed and then reschedules itself, until nothing is left to watch.
 */
package com.fentavik.seamless.util;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.fentavik.seamless.mopub.nativeads.NativeResponse;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Watches ad views and reports an ad's impression once its view is at least half on screen. Each
 * ad is reported at most once; a view watches one ad at a time. Main thread only.
 */
public class ViewImpressionObserver {

	private static final long CHECK_INTERVAL_MILLIS = 250;

	public interface OnViewImpressionObservedListener {
		void onViewImpressionObserved(Object ad, View view);
	}

	/**
	 * Records each native ad impression in the log; banners count their own.
	 */
	public static class SeamlessOnViewImpressionObservedListener
			implements OnViewImpressionObservedListener {

		@Override
		public void onViewImpressionObserved(Object ad, View view) {
			if (ad instanceof NativeResponse) {
				Log.i("Seamless", "Impression: " + ((NativeResponse) ad).getTitle());
			}
		}
	}

	private final OnViewImpressionObservedListener listener;
	private final Map<View, Object> watched = new LinkedHashMap<View, Object>();
	/**
	 * Identity set: an ad counts as reported only if this exact object was reported, whatever its
	 * equals method says.
	 */
	private final Set<Object> reported = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Rect visibleRect = new Rect();
	private boolean checkScheduled = false;

	private final Runnable check = new Runnable() {

		@Override
		public void run() {
			checkScheduled = false;
			// Iterates over a copy because matched views are removed from watched, and the
			// listener may call observe or remove while the loop is running.
			for (Map.Entry<View, Object> entry : new LinkedHashMap<View, Object>(watched).entrySet()) {
				if (isOnScreen(entry.getKey())) {
					watched.remove(entry.getKey());
					// add returns false for an ad already reported through another view, and that
					// view is then dropped without a second report.
					if (reported.add(entry.getValue())) {
						listener.onViewImpressionObserved(entry.getValue(), entry.getKey());
					}
				}
			}
			scheduleCheck();
		}
	};

	private ViewImpressionObserver(OnViewImpressionObservedListener listener) {
		this.listener = listener;
	}

	public static ViewImpressionObserver newInstance(OnViewImpressionObservedListener listener) {
		return new ViewImpressionObserver(listener);
	}

	/**
	 * Starts watching view for ad. Null arguments and ads already reported are ignored.
	 */
	public void observe(Object ad, View view) {
		if (ad == null || view == null || reported.contains(ad)) {
			return;
		}
		watched.put(view, ad);
		scheduleCheck();
	}

	public void remove(View view) {
		watched.remove(view);
	}

	public void removeAll() {
		watched.clear();
		// Clearing reported as well lets the same ad objects be reported again once they are
		// observed anew.
		reported.clear();
		handler.removeCallbacks(check);
		checkScheduled = false;
	}

	private void scheduleCheck() {
		if (!checkScheduled && !watched.isEmpty()) {
			checkScheduled = true;
			handler.postDelayed(check, CHECK_INTERVAL_MILLIS);
		}
	}

	private boolean isOnScreen(View view) {
		long area = (long) view.getWidth() * view.getHeight();
		if (!view.isShown() || area <= 0 || !view.getGlobalVisibleRect(visibleRect)) {
			return false;
		}
		// long arithmetic keeps large views from overflowing int. Exactly half counts: a 100x200
		// view with 100x100 visible gives 20000 >= 20000.
		return 2L * visibleRect.width() * visibleRect.height() >= area;
	}
}
