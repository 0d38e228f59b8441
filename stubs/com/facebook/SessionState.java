/*
 * Stand-in for the Facebook SDK 3 SessionState (Facebook is a sign-in service, not rebuilt here).
 */
package com.facebook;

public enum SessionState {
	/**
	 * Only two of the SDK's states.
	 */
	OPENED, CLOSED;

	public boolean isOpened() {
		return this == OPENED;
	}

	public boolean isClosed() {
		return this == CLOSED;
	}
}
