/*
 * Holds one targeting rule parsed from a JSON object: four strings (type, name, value and
 * operator) plus a boolean condition. fromJson is the only parsing path. Each string defaults to
 * null when its key is absent, while condition defaults to true.
 */
package com.fentavik.seamless.model;

import com.fentavik.seamless.instream.backbone.JSONUtilities;

import org.json.JSONObject;

public class Target {

	private static final String		KEY_TYPE		= "type";
	private static final String		KEY_NAME		= "name";
	private static final String		KEY_VALUE		= "value";
	/**
	 * The JSON key is "operatorname", although the field and accessors use "operator".
	 */
	private static final String		KEY_OPERATOR	= "operatorname";
	private static final String		KEY_CONDITION	= "condition";

	private String					type			= null;
	private String					name			= null;
	private String					value			= null;
	private String					operator		= null;
	/**
	 * Defaults to true both here and in fromJson, so a rule without a condition key reads as true.
	 */
	private boolean					condition		= true;

	/**
	 * Public constructor.
	 */
	public Target()
	{
	}

	/**
	 * Returns null for null input; otherwise it always returns a Target, even if every key is
	 * missing.
	 */
	public static Target fromJson(final JSONObject json)
	{
		Target target = null;
		if (json != null)
		{
			target = new Target();
			target.setType(JSONUtilities.getObjectString(json, KEY_TYPE, null));
			target.setName(JSONUtilities.getObjectString(json, KEY_NAME, null));
			target.setValue(JSONUtilities.getObjectString(json, KEY_VALUE, null));
			target.setOperator(JSONUtilities.getObjectString(json, KEY_OPERATOR, null));
			// A missing or unreadable condition falls back to true, matching the field's initial
			// value.
			target.setCondition(JSONUtilities.getObjectBoolean(json, KEY_CONDITION, true));
		}
		return target;
	}

	public String getType()
	{
		return type;
	}

	public void setType(final String type)
	{
		this.type = type;
	}

	public String getName()
	{
		return name;
	}

	public void setName(final String name)
	{
		this.name = name;
	}

	public String getValue()
	{
		return value;
	}

	public void setValue(final String value)
	{
		this.value = value;
	}

	public String getOperator()
	{
		return operator;
	}

	public void setOperator(final String operator)
	{
		this.operator = operator;
	}

	public boolean isCondition()
	{
		return condition;
	}

	public void setCondition(final boolean condition)
	{
		this.condition = condition;
	}
}
