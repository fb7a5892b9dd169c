/*
 * Pairs a response code with a message and exposes them only through toString. For example, (0,
 * "Setup successful.") prints "IabResult: Setup successful. (response: 0)".
 */
package com.renvovik.helper;

/**
 * The outcome of a billing operation: the store's response code (0 is success, negative codes are
 * the helper's own) and a message.
 */
public class IabResult {
	private final int mResponse;
	private final String mMessage;

	public IabResult(int response, String message) {
		mResponse = response;
		mMessage = message;
	}

	@Override
	public String toString() {
		return "IabResult: " + mMessage + " (response: " + mResponse + ")";
	}
}
