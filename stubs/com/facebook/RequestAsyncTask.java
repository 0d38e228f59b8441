/*
 * Stand-in for the Facebook SDK 3 RequestAsyncTask (Facebook is a sign-in service, not rebuilt
 * here): nothing is sent; the request is logged and completed through its callback, with an error
 * when its session is not open.
 */
package com.facebook;

import android.util.Log;

public class RequestAsyncTask {

	private final Request request;

	public RequestAsyncTask(Request request) {
		this.request = request;
	}

	public void execute() {
		Log.i("Request", request.httpMethod + " " + request.graphPath + " message: "
				+ request.parameters.getString("message"));
		FacebookRequestError error = request.session.isOpened() ? null
				: new FacebookRequestError("Session is closed");
		// The callback runs at once here, while the SDK calls it after a background request.
		request.callback.onCompleted(new Response(error));
	}
}
