/*
 * Builds a publisher-source record from one JSON object plus a separate JSON array of targeting
 * rules, each parsed by Target.fromJson. fromJson is the entry point; the constructor reads only
 * type and publisher ID, both defaulting to null when absent.
 */
package com.fentavik.seamless.model;

import com.fentavik.seamless.instream.backbone.JSONUtilities;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The PlayerSource implements publisher info
 */
public class PlayerSource {

	private static final String KEY_TYPE = "type";
	private static final String KEY_PUBLISHER_ID = "publisher_id";

	private String type = null;
	private String publisherID = null;
	/**
	 * Starts as an empty list, so it is never null after construction unless a caller sets it so.
	 */
	private List<Target> targetList = new ArrayList<Target>();


	public PlayerSource(final JSONObject json)
	{
		setType(JSONUtilities.getObjectString(json, KEY_TYPE, null));
		setPublisherID(JSONUtilities.getObjectString(json, KEY_PUBLISHER_ID, null));
	}

	/**
	 * Returns null when json is null. Array entries for which Target.fromJson returns null are
	 * skipped, so the list can be shorter than the array; three entries with one unparsable gives
	 * two targets.
	 */
	public static final PlayerSource fromJson(final JSONObject json, final JSONArray targetJSONArray)
	{
		PlayerSource playerSource = null;
		if (json != null)
		{
			playerSource = new PlayerSource(json);
			final List<Target> targetList = new ArrayList<Target>();

			if (targetJSONArray != null)
			{
				final int arraySize = targetJSONArray.length();
				JSONObject arrayJson = null;

				for (int i = 0; i < arraySize; i++)
				{
					arrayJson = JSONUtilities.getArrayObject(targetJSONArray, i, null);
					final Target target = Target.fromJson(arrayJson);

					if (target != null)
					{
						targetList.add(target);
					}
				}

				// The list is replaced only when an array was supplied; otherwise the
				// constructor's empty list stays.
				playerSource.setTargetList(targetList);
			}
		}

		return playerSource;
	}

	public String getType()
	{
		return type;
	}

	public void setType(final String type)
	{
		this.type = type;
	}

	public String getPublisherID()
	{
		return publisherID;
	}

	public void setPublisherID(final String publisherID)
	{
		this.publisherID = publisherID;
	}

	public List<Target> getTargetList()
	{
		// Returns the stored list itself, so changes by the caller affect this object.
		return targetList;
	}

	public void setTargetList(final List<Target> targetList)
	{
		this.targetList = targetList;
	}


}
