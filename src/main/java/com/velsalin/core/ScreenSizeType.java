/*
 * Three screen size classes, used to choose cover image sizes.
 */
package com.velsalin.core;

public enum ScreenSizeType {
	screensizeTypeLarge,
	screensizeTypeMedium,
	screensizeTypeSmall
}
