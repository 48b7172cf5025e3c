// Stands in for the ad network's in-app browser com.fentavik.seamless.mopub.common.MoPubBrowser: the
// link is handed to whatever handles a VIEW intent.
package com.fentavik.seamless.mopub.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class MoPubBrowser {

	public static void open(Context context, String url) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
