/*
 * Builds SeamlessPlayerManager for a named video entity and keeps what its listener reports: the
 * prepared ad view with its parameter map, or a failure message. One test checks that the carrier
 * target becomes a tag when the SIM operator matches. The other checks that a manifest without a
 * video source fails with the server error text.
 */
package com.fentavik.seamless;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.Map;

import org.junit.Test;

import com.fentavik.seamless.listener.SeamlessPlayerManagerListener;
import com.liverail.library.AdView;

public class SeamlessPlayerManagerTest extends SeamlessTestBase {

	private AdView prepared;
	private Map<String, Object> parameters;
	private String failed;

	private void player(String entity) {
		new SeamlessPlayerManager.Builder(activity).entity(entity)
				.listener(new SeamlessPlayerManagerListener() {
					@Override
					public void onAdPrepared(AdView adView, Map<String, Object> params) {
						prepared = adView;
						parameters = params;
					}

					@Override
					public void onAdFailed(String message) {
						failed = message;
					}
				}).build();
	}

	@Test
	public void videoManifestGivesTheParameters() {
		// the manifest targets the carrier "demo"
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("demo");
		player("Video Demo");
		waitFor(() -> prepared != null);

		// Both values come from the stub server's manifest: the publisher id as given, and the
		// matched carrier target as the tag "carrier".
		assertEquals("demo-publisher", parameters.get("LR_PUBLISHER_ID"));
		assertEquals("carrier", parameters.get("LR_TAGS"));
		assertNull(failed);
	}

	@Test
	public void manifestWithoutSourceFails() {
		player("No Video");
		waitFor(() -> failed != null);

		assertEquals("Server Error", failed);
		assertNull(prepared);
	}
}
