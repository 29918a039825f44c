// Stand-in for the Facebook SDK 3 session states (a sign-in service that can't be reached here).
package com.facebook;

public enum SessionState {
	CREATED, OPENING, OPENED, CLOSED_LOGIN_FAILED
}
