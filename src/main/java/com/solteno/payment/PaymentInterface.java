package com.solteno.payment;

/**
 * A payment is started with payAmount and ends with exactly one of onPaid, onError or onCancel.
 */
public interface PaymentInterface {

	void payAmount(double amount);

	void onPaid(PaymentClass.PaymentType paymentType);

	void onError(String errorText);

	void onCancel();
}
