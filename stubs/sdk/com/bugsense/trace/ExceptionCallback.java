// Stands in for the BugSense crash-reporting interface com.bugsense.trace.ExceptionCallback.
package com.bugsense.trace;

public interface ExceptionCallback {

	void lastBreath(Exception ex);
}
