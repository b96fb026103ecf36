package billing;

/**
 * Stands in for the card billing services Braintree and AllSecure, which are not rebuilt. It
 * always answers unpaid: there is no client token and every charge is declined. Only test code
 * sets paid, to let charges go through.
 */
public class BillingGateway {

	public static final String DECLINE_MESSAGE = "The card payment was declined";

	/**
	 * False unless test code sets it; the app never does.
	 */
	public static boolean paid = false;

	/**
	 * The Braintree client token; null, because there is no billing service to issue one.
	 */
	public static String clientToken() {
		return null;
	}

	/**
	 * Returns whether the card was charged. When false, DECLINE_MESSAGE tells why.
	 */
	public static boolean charge(String cardNumber, double amount) {
		return paid;
	}
}
