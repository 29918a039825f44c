// Stand-in for the Facebook SDK 3 Graph response (a sign-in service that can't be reached here).
package com.facebook;

public class Response {

	private final String error;

	Response(String error) {
		this.error = error;
	}

	@Override
	public String toString() {
		return "{Response: error: " + error + "}";
	}
}
