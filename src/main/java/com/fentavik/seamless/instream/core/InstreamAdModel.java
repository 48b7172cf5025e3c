/*
 * Parses a manifest's ads array into InstreamAdModel objects. Each field is read through
 * JSONUtilities, with defaults that depend on the ad type, and parsing recurses into a MAIA ad's
 * own ads array. It also turns a target into keyword text by checking it against facts read from a
 * Device, for MoPub keywords and for video tags. advertisement and loaded are set only through
 * their setters, never by parsing.
 */
package com.fentavik.seamless.instream.core;

import android.content.Context;
import android.text.TextUtils;

import com.fentavik.seamless.instream.backbone.JSONUtilities;
import com.fentavik.seamless.model.Device;
import com.fentavik.seamless.model.Target;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One ad of a manifest. A MAIA ad carries its box and its sub-ads; every ad and sub-ad carries the
 * manifest's targets.
 */
public class InstreamAdModel {

	private static final String KEY_TYPE = "type";
	private static final String KEY_AD_UNIT_ID = "ad_unit_id";
	private static final String KEY_ID = "id";
	private static final String KEY_WIDTH = "width";
	private static final String KEY_HEIGHT = "height";
	private static final String KEY_POSITION = "position";
	private static final String KEY_BOX = "box";
	private static final String KEY_ADS = "ads";

	/**
	 * Every keyword piece ends with this one character, which the callers cut from the joined text.
	 */
	private static final String SEPARATOR = ",";

	/**
	 * UNKNOWN is also what parseType gives for a missing or unrecognised type.
	 */
	public enum ADTYPE {
		MMA, MRE, BANNER, IMAGE, MAIA, CUSTOM, UNKNOWN
	}

	/**
	 * Keeps its models in manifest order, whatever order they are added in.
	 */
	public static class SortedInstreamAdModelList extends ArrayList<InstreamAdModel> {

		public SortedInstreamAdModelList(int capacity) {
			super(capacity);
		}

		@Override
		public boolean add(InstreamAdModel model) {
			// Insertion from the end: walks back past models with a larger index, so equal indexes
			// keep their add order. Example: with indexes 0 and 3 held, adding 2 stops at slot 1
			// and gives 0, 2, 3. Adding in manifest order costs no steps.
			int index = size();
			while (index > 0 && get(index - 1).index > model.index) {
				index--;
			}
			super.add(index, model);
			return true;
		}
	}

	private ADTYPE type = ADTYPE.UNKNOWN;
	private String adUnitId = null;
	private String identifier = null;
	private Size size = null;
	/**
	 * Row in the feed; 0 when the manifest gives none.
	 */
	private int position = 0;
	/**
	 * Position in the source array, counting entries skipped for not being objects, so the indexes
	 * of kept models can have gaps.
	 */
	private int index = 0;
	private MaiaBox maiaBox = null;
	private List<InstreamAdModel> subInstreamAdModelList = new ArrayList<InstreamAdModel>();
	private List<Target> targetList = new ArrayList<Target>();
	private Object advertisement = null;
	private boolean loaded = false;

	/**
	 * Reads the manifest's ads and gives every ad and sub-ad the targets. Entries that are not
	 * objects are skipped; a null array gives an empty list.
	 */
	public static List<InstreamAdModel> fromJsonArray(JSONArray ads, JSONArray targets) {
		// Targets that fail to parse are dropped.
		List<Target> targetList = new ArrayList<Target>();
		if (targets != null) {
			for (int i = 0; i < targets.length(); i++) {
				Target target = Target.fromJson(JSONUtilities.getArrayObject(targets, i, null));
				if (target != null) {
					targetList.add(target);
				}
			}
		}
		// Every ad and sub-ad gets this same list instance, so changing the list's contents
		// affects all of them, while setTargetList only replaces the list on one model.
		return fromJsonArray(ads, targetList);
	}

	private static List<InstreamAdModel> fromJsonArray(JSONArray ads, List<Target> targetList) {
		List<InstreamAdModel> models = new ArrayList<InstreamAdModel>();
		if (ads != null) {
			for (int i = 0; i < ads.length(); i++) {
				JSONObject json = JSONUtilities.getArrayObject(ads, i, null);
				if (json != null) {
					// i is passed rather than the count of kept models, so the index matches the
					// manifest array.
					models.add(fromJson(json, i, targetList));
				}
			}
		}
		return models;
	}

	private static InstreamAdModel fromJson(JSONObject json, int index, List<Target> targetList) {
		InstreamAdModel model = new InstreamAdModel();
		model.type = parseType(JSONUtilities.getObjectString(json, KEY_TYPE, null));
		model.adUnitId = JSONUtilities.getObjectString(json, KEY_AD_UNIT_ID, null);
		// Without an id, the identifier joins the ad unit id and the index: unit "abc" at index 2
		// gives "abc#2", and a missing unit id gives "null#2".
		model.identifier = JSONUtilities.getObjectString(json, KEY_ID, model.adUnitId + "#" + index);
		// Sizes default by type: MMA is the 320x50 banner, MRE the 300x250 rectangle.
		int width = model.type == ADTYPE.MRE ? 300 : model.type == ADTYPE.MMA ? 320 : 0;
		int height = model.type == ADTYPE.MRE ? 250 : model.type == ADTYPE.MMA ? 50 : 0;
		// A width or height in the manifest wins even for MMA and MRE; other types default to 0 by
		// 0.
		model.size = new Size(JSONUtilities.getObjectInt(json, KEY_WIDTH, width),
				JSONUtilities.getObjectInt(json, KEY_HEIGHT, height));
		model.position = JSONUtilities.getObjectInt(json, KEY_POSITION, 0);
		model.index = index;
		model.targetList = targetList;
		if (model.type == ADTYPE.MAIA) {
			model.maiaBox = MaiaBox.fromJson(JSONUtilities.getObjectObject(json, KEY_BOX, null));
			// Sub-ads are indexed within the MAIA ad's own array and share the parent's targets; a
			// MAIA sub-ad recurses again.
			model.subInstreamAdModelList = fromJsonArray(
					JSONUtilities.getObjectArray(json, KEY_ADS, null), targetList);
		}
		return model;
	}

	private static ADTYPE parseType(String type) {
		if (type != null) {
			try {
				// Case is folded with Locale.US, so "maia" and "Maia" both give MAIA whatever the
				// device language, including Turkish with its dotless i.
				return ADTYPE.valueOf(type.toUpperCase(Locale.US));
			} catch (IllegalArgumentException e) {
				// unknown types fall through
			}
		}
		return ADTYPE.UNKNOWN;
	}

	/**
	 * MoPub keywords of one target: "name:value," when the target holds on this device (just
	 * "name," without a value), otherwise "".
	 */
	public static String getTargetKeywords(Context context, Target target, Device device) {
		// Example: a target named "age" with value "25" gives "age:25,".
		if (!holds(context, target, device)) {
			return "";
		}
		if (TextUtils.isEmpty(target.getValue())) {
			return target.getName() + SEPARATOR;
		}
		return target.getName() + ":" + target.getValue() + SEPARATOR;
	}

	/**
	 * Video tags of one target: "name," when the target holds on this device, otherwise "".
	 */
	public static String getLiveRailTargetKeywords(Context context, Target target, Device device) {
		return holds(context, target, device) ? target.getName() + SEPARATOR : "";
	}

	/**
	 * A target holds when comparing the device fact its type names with its value, using its
	 * operator, gives its condition. Facts: app (the value is a package name; installed or not),
	 * connection, carrier, device, battery (level in percent), storage (free internal MB).
	 * Operators: equals (also when none is given), contains, greater, less. A target without a name
	 * or of an unknown type never holds.
	 */
	private static boolean holds(Context context, Target target, Device device) {
		// A null target, a target with an empty name or one with no type fails here, whatever its
		// condition.
		if (target == null || TextUtils.isEmpty(target.getName()) || target.getType() == null) {
			return false;
		}
		String type = target.getType().toLowerCase(Locale.US);
		String value = target.getValue();
		boolean outcome;
		if (type.equals("app")) {
			// A null value counts as not installed.
			outcome = value != null && device.isAppInstalled(context, value);
		} else {
			String fact;
			if (type.equals("connection")) {
				fact = device.getConnectionType(context);
			} else if (type.equals("carrier")) {
				fact = device.getCarrierName(context);
			} else if (type.equals("device")) {
				fact = device.getName();
			} else if (type.equals("battery")) {
				// The level is -1 when the system reports none, so "greater" than 0 fails and
				// "less" than 0 holds.
				fact = String.valueOf(device.getBattery().getLevel(context));
			} else if (type.equals("storage")) {
				// Bytes become whole megabytes, rounded down: 1,572,864 bytes gives "1".
				fact = String.valueOf(device.getInternalStorage().getFreeBytes() / (1024 * 1024));
			} else {
				// Returns directly, skipping the condition check below, so an unknown type fails
				// even for a target whose condition is false.
				return false;
			}
			outcome = compare(fact, target.getOperator(), value);
		}
		// A false condition inverts the result: such a target holds exactly when the comparison
		// fails.
		return outcome == target.isCondition();
	}

	private static boolean compare(String fact, String operator, String value) {
		if (fact == null || value == null) {
			// A missing fact or value fails every operator, so a target with a false condition
			// then holds.
			return false;
		}
		// An unknown operator also ends up at the equals test.
		String op = operator == null ? "equals" : operator.toLowerCase(Locale.US);
		if (op.equals("contains")) {
			return fact.toLowerCase(Locale.US).contains(value.toLowerCase(Locale.US));
		}
		if (op.equals("greater") || op.equals("less")) {
			try {
				// Compared as numbers, so "9" greater "10" is false even though it is true as
				// text; text that is not a number makes both operators fail.
				int order = Double.compare(Double.parseDouble(fact), Double.parseDouble(value));
				return op.equals("greater") ? order > 0 : order < 0;
			} catch (NumberFormatException e) {
				return false;
			}
		}
		// Equality ignores case, e.g. "WiFi" matches "wifi".
		return fact.equalsIgnoreCase(value);
	}

	public ADTYPE getType() {
		return type;
	}

	public String getAdUnitId() {
		return adUnitId;
	}

	public String getIdentifier() {
		return identifier;
	}

	public Size getSize() {
		return size;
	}

	/**
	 * Row index of this ad in the feed.
	 */
	public int getPosition() {
		return position;
	}

	public MaiaBox getMaiaBox() {
		return maiaBox;
	}

	public List<InstreamAdModel> getSubInstreamAdModelList() {
		return subInstreamAdModelList;
	}

	public void setSubInstreamAdModelList(List<InstreamAdModel> subInstreamAdModelList) {
		this.subInstreamAdModelList = subInstreamAdModelList;
	}

	public List<Target> getTargetList() {
		return targetList;
	}

	public void setTargetList(List<Target> targetList) {
		this.targetList = targetList;
	}

	public Object getAdvertisement() {
		return advertisement;
	}

	public void setAdvertisement(Object advertisement) {
		this.advertisement = advertisement;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}
}
