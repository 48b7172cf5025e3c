/*
 * Built by InstreamAdModel only for MAIA ads, from their box object. Each string is read with
 * JSONUtilities, so numbers become text and a JSON null or any other type stays null.
 */
package com.fentavik.seamless.instream.core;

import com.fentavik.seamless.instream.backbone.JSONUtilities;

import org.json.JSONObject;

/**
 * Title row of a MAIA ad: its name, the link its button opens and the button's image.
 */
public class MaiaBox {

	private static final String KEY_NAME = "name";
	private static final String KEY_LINK = "link";
	private static final String KEY_MEDIA = "media";

	private String name = null;
	private String link = null;
	private String media = null;

	/**
	 * Returns null for null json; missing keys stay null.
	 */
	public static MaiaBox fromJson(JSONObject json) {
		MaiaBox box = null;
		if (json != null) {
			box = new MaiaBox();
			// A box object without these keys still gives a MaiaBox with all fields null, unlike a
			// missing box object, which gives no MaiaBox at all.
			box.name = JSONUtilities.getObjectString(json, KEY_NAME, null);
			box.link = JSONUtilities.getObjectString(json, KEY_LINK, null);
			box.media = JSONUtilities.getObjectString(json, KEY_MEDIA, null);
		}
		return box;
	}

	public String getName() {
		return name;
	}

	public String getLink() {
		return link;
	}

	public String getMedia() {
		return media;
	}
}
