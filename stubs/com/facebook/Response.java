/*
 * Stand-in for the Facebook SDK 3 Response (Facebook is a sign-in service, not rebuilt here).
 */
package com.facebook;

public class Response {

	private final FacebookRequestError error;

	public Response(FacebookRequestError error) {
		this.error = error;
	}

	public FacebookRequestError getError() {
		return error;
	}
}
