/*
 * Gives subclasses a logging switch and a tag that shared code, such as BaseNetworkUtility, checks
 * before writing to the log.
 */
package com.fentavik.seamless.instream.backbone;

/**
 * Base of the library's workers. Subclasses say whether they log and under which tag; the tag is
 * only read while logging is enabled.
 */
public abstract class BaseObject {

	protected abstract boolean isLogEnabled();

	protected abstract String getLogTag();
}
