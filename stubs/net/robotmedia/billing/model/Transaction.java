package net.robotmedia.billing.model;

/** Part of the stand-in for the billing library; see BillingController. */
public class Transaction {

	/** The store's purchase states: the ordinal is the code. */
	public enum PurchaseState {
		PURCHASED, CANCELLED, REFUNDED
	}
}
