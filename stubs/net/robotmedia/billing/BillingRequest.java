package net.robotmedia.billing;

/** Part of the stand-in for the billing library; see BillingController. */
public class BillingRequest {

	/** The store's response codes: the ordinal is the code. */
	public enum ResponseCode {
		RESULT_OK, RESULT_USER_CANCELED, RESULT_SERVICE_UNAVAILABLE, RESULT_BILLING_UNAVAILABLE,
		RESULT_ITEM_UNAVAILABLE, RESULT_DEVELOPER_ERROR, RESULT_ERROR
	}
}
