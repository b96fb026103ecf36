package com.solteno.payment;

import android.app.Activity;

/**
 * Cash is handed to the driver, so the payment is complete at once.
 */
public class CashPayment extends PaymentClass {

	public <T extends Activity & PaymentInterface> CashPayment(T activity) {
		super(activity);
	}

	@Override
	public void payAmount(double amount) {
		onPaid(PaymentType.Cash);
	}
}
