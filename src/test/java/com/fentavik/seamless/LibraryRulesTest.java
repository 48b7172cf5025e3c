/*
 * Calls the library's static helpers directly. It feeds JSONUtilities and
 * InstreamAdModel.fromJsonArray bad and odd manifest input, runs the two target keyword builders
 * on app targets, applies a CustomizationHelper to a MaiaCardContainerView, and reads Device's
 * signal strength through a shadowed TelephonyManager.
 */
package com.fentavik.seamless;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.CellSignalStrength;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.SignalStrengthBuilder;

import com.fentavik.seamless.instream.backbone.JSONUtilities;
import com.fentavik.seamless.instream.core.InstreamAdModel;
import com.fentavik.seamless.lib.R;
import com.fentavik.seamless.model.Device;
import com.fentavik.seamless.model.Target;
import com.fentavik.seamless.util.CustomizationHelper;
import com.fentavik.seamless.util.DeviceUtilities;
import com.fentavik.seamless.view.MaiaCardContainerView;

/**
 * The rules the library's jobs rest on: manifest reading that never throws, keyword pieces that
 * end in one separator, and the card background.
 */
public class LibraryRulesTest extends SeamlessTestBase {

	@Test
	public void manifestReadingFallsBackInsteadOfThrowing() throws Exception {
		// a failed request hands null on, a broken one text that is no JSON
		for (String body : new String[] { null, "<html>" }) {
			// Each step gets null as its fallback, so a null body or a non-JSON body yields null
			// data, null arrays and an empty model list rather than an exception.
			JSONObject data = JSONUtilities.getObjectObject(JSONUtilities.parseObject(body, null), "data", null);
			assertTrue(InstreamAdModel.fromJsonArray(JSONUtilities.getObjectArray(data, "ads", null),
					JSONUtilities.getObjectArray(data, "target", null)).isEmpty());
		}

		// Entries that are not objects (null, 3, "x", []) are skipped, so only the maia and mma
		// objects become models. The string position "4" is read as the number 4, and null fields
		// fall back to defaults.
		JSONArray ads = new JSONArray("[null, 3, {\"type\":\"maia\",\"position\":\"4\",\"box\":null,"
				+ "\"ads\":[{\"ad_unit_id\":\"u\",\"type\":null}, \"x\"]}, {\"type\":\"mma\",\"height\":null}]");
		JSONArray targets = new JSONArray("[{\"type\":\"app\",\"name\":\"n\",\"value\":5,\"condition\":\"false\"}, []]");
		List<InstreamAdModel> models = InstreamAdModel.fromJsonArray(ads, targets);

		assertEquals(2, models.size());
		InstreamAdModel maia = models.get(0);
		assertEquals(InstreamAdModel.ADTYPE.MAIA, maia.getType());
		assertEquals(4, maia.getPosition());
		assertNull(maia.getMaiaBox());
		assertEquals(1, maia.getSubInstreamAdModelList().size());
		InstreamAdModel sub = maia.getSubInstreamAdModelList().get(0);
		assertEquals(InstreamAdModel.ADTYPE.UNKNOWN, sub.getType());
		assertEquals("u#0", sub.getIdentifier());
		// The one valid target object is attached to the sub-ad. Its number value 5 is kept as the
		// string "5", and the string "false" becomes the boolean false.
		assertEquals(1, sub.getTargetList().size());
		Target target = sub.getTargetList().get(0);
		assertEquals("5", target.getValue());
		assertFalse(target.isCondition());
		// The null height on the mma entry falls back to 50, and an entry with no ads list has no
		// sub-ads.
		assertEquals(50, models.get(1).getSize().getHeight());
		assertEquals(0, models.get(1).getSubInstreamAdModelList().size());
	}

	@Test
	public void keywordPiecesEndInOneSeparator() {
		Device device = DeviceUtilities.getCurrentDevice();
		Target installed = target("has_app", activity.getPackageName(), true);
		Target notInstalled = target("no_app", "example.not.installed", false);
		Target missing = target("missing", "example.not.installed", true);
		Target unnamed = target(null, activity.getPackageName(), true);

		// Only targets that have a name and whose installed state matches their condition give
		// output. That means has_app (installed, condition true) and no_app (not installed,
		// condition false). missing expects an app that is absent, and unnamed has no name. Each
		// piece ends in one comma, so appending pieces never doubles or drops a separator.
		StringBuilder keywords = new StringBuilder();
		StringBuilder tags = new StringBuilder();
		for (Target t : new Target[] { installed, missing, unnamed, notInstalled }) {
			keywords.append(InstreamAdModel.getTargetKeywords(activity, t, device));
			tags.append(InstreamAdModel.getLiveRailTargetKeywords(activity, t, device));
		}
		assertEquals("has_app:" + activity.getPackageName() + ",no_app:example.not.installed,", keywords.toString());
		// The tag form carries only the target names, each ending in a comma.
		assertEquals("has_app,no_app,", tags.toString());
	}

	/**
	 * Builds an app target whose value is the package to look up and whose condition says whether
	 * that package is expected to be installed.
	 */
	private static Target target(String name, String app, boolean installed) {
		Target target = new Target();
		target.setType("app");
		target.setName(name);
		target.setValue(app);
		target.setCondition(installed);
		return target;
	}

	@Test
	public void cardTakesTheCardBackgroundOnly() {
		MaiaCardContainerView card = (MaiaCardContainerView) LayoutInflater.from(activity)
				.inflate(R.layout.seamless_maia_card, null);
		CustomizationHelper helper = new CustomizationHelper(activity);

		// A container background id does not reach the card, which keeps its own card background
		// drawable. Only setCardBackgroundID replaces it, and the check reads the resource id the
		// shadow drawable was created from.
		helper.setContainerBackgroundID(R.color.seamless_maia_text_dark);
		card.setAppearance(helper);
		assertNotNull(card.getBackground());
		assertEquals(R.drawable.seamless_maia_card_background, shadowOf(card.getBackground()).getCreatedFromResId());

		helper.setCardBackgroundID(R.color.seamless_maia_card_footer_fill);
		card.setAppearance(helper);
		assertEquals(R.color.seamless_maia_card_footer_fill, shadowOf(card.getBackground()).getCreatedFromResId());
	}

	@Test
	public void unknownGsmStrengthIsNoReading() {
		TelephonyManager telephony = activity.getSystemService(TelephonyManager.class);
		// This call starts the reading. Each setSignalStrength afterwards is delivered to it and
		// rewrites the static Device.currentSignalStrength.
		DeviceUtilities.getCurrentDevice().getCurrentSignalStrength(activity);

		shadowOf(telephony).setSignalStrength(SignalStrengthBuilder.newBuilder().setCellSignalStrengths(
				List.<CellSignalStrength>of(CellSignalStrengthGsmBuilder.newBuilder().setRssi(-73).build())).build());
		// A GSM cell with an RSSI of -73 dBm is stored as the string "-73".
		assertEquals("-73", Device.currentSignalStrength);

		// no GSM cell, as on LTE: the strength is unknown
		shadowOf(telephony).setSignalStrength(SignalStrengthBuilder.newBuilder().build());
		// The value becomes the empty string rather than keeping the earlier -73.
		assertEquals("", Device.currentSignalStrength);
	}
}
