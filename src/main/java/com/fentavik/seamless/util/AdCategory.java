/*
 * Turns the chosen category into the text sent with an ad request. The constant's name is that
 * text, so renaming a constant changes what requests send.
 */
package com.fentavik.seamless.util;

/**
 * Content categories an ad request can be made for.
 */
public class AdCategory {

	public static enum AdCategories {
		Uncategorised
	}

	/**
	 * Value of the request's category parameter; an unset category counts as Uncategorised.
	 */
	public static String generateProperAdCategories(AdCategories category) {
		if (category == null) {
			return AdCategories.Uncategorised.name();
		}
		return category.name();
	}
}
