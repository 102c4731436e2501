// Stand-in for the Facebook SDK 3.x FacebookException: an unchecked error carrying the SDK's message.
package com.facebook;

public class FacebookException extends RuntimeException {
	public FacebookException(String pMessage) {
		super(pMessage);
	}
}
