// Stand-in for the Facebook Android SDK 3.x: the states of a Session that this app's code sees.
package com.facebook;

public enum SessionState {
	OPENED,
	CLOSED_LOGIN_FAILED
}
