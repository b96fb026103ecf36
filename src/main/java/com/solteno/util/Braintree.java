package com.solteno.util;

import billing.BillingGateway;

/**
 * Fetches the Braintree client token that BrainTreePayment needs, from the billing service.
 */
public class Braintree {

	/**
	 * Null until fetched, and whenever the billing service issues none.
	 */
	public static String clientToken;

	public static void getClientToken() {
		clientToken = BillingGateway.clientToken();
	}
}
