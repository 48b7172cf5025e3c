// Stands in for the Vitamio class io.vov.vitamio.LibsChecker: there are no native libraries to unpack.
package io.vov.vitamio;

import android.app.Activity;

public class LibsChecker {

	public static final boolean checkVitamioLibs(Activity ctx) {
		return true;
	}
}
