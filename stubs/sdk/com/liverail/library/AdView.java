// Stands in for the video-ad view com.liverail.library.AdView: an empty FrameLayout.
package com.liverail.library;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

	public AdView(Context context) {
		super(context);
	}
}
