// Stands in for the Facebook Android SDK 3.x class com.facebook.SessionState (the states a Session goes through).
package com.facebook;

/**
 * Only four of the SDK's states: there is none for a loaded token, a token update or an ordinary
 * close.
 */
public enum SessionState {
	CREATED,
	OPENING,
	OPENED,
	CLOSED_LOGIN_FAILED
}
