/*
 * Stand-in for the Facebook SDK 3 Request (Facebook is a sign-in service, not rebuilt here): it
 * holds what would be sent; RequestAsyncTask completes it.
 */
package com.facebook;

import android.os.Bundle;

public class Request {

	public interface Callback {
		void onCompleted(Response response);
	}

	final Session session;
	final String graphPath;
	final Bundle parameters;
	final HttpMethod httpMethod;
	final Callback callback;

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod,
			Callback callback) {
		this.session = session;
		this.graphPath = graphPath;
		this.parameters = parameters;
		this.httpMethod = httpMethod;
		this.callback = callback;
	}
}
