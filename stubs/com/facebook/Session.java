/*
 * Stand-in for the Facebook SDK 3 Session (Facebook is a sign-in service, not rebuilt here):
 * opening the active session succeeds at once, with no login screen and no token.
 */
package com.facebook;

import android.app.Activity;

public class Session {

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	private static Session activeSession;
	private SessionState state = SessionState.OPENED;

	public static Session getActiveSession() {
		return activeSession;
	}

	/**
	 * activity and allowLoginUI are ignored; the SDK shows a login screen only when allowLoginUI
	 * is true.
	 */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI,
			StatusCallback callback) {
		activeSession = new Session();
		callback.call(activeSession, activeSession.state, null);
		return activeSession;
	}

	public SessionState getState() {
		return state;
	}

	public boolean isOpened() {
		return state.isOpened();
	}

	public void closeAndClearTokenInformation() {
		state = SessionState.CLOSED;
	}
}
