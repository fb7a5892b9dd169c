/*
 * A checked exception whose message is an IabResult's text, for example "IabResult: Billing
 * service is not set up. (response: 3)".
 */
package com.renvovik.helper;

/**
 * A billing operation that failed.
 */
public class IabException extends Exception {

	public IabException(int response, String message) {
		super(new IabResult(response, message).toString());
	}
}
