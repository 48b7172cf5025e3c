/*
 * Upper-cases only the first character by US locale rules and leaves the rest as it is, so "hello
 * world" becomes "Hello world".
 */
package com.fentavik.seamless.util;

import java.util.Locale;

public class StringHelper {

	/**
	 * Upper-cases the first character; null and empty text come back as they are.
	 */
	public String capitalize(final String text)
	{
		if (text == null || text.length() == 0)
		{
			return text;
		}
		return text.substring(0, 1).toUpperCase(Locale.US) + text.substring(1);
	}
}
