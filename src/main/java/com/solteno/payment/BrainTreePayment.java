/*
 * Charges the card number stored in CreditCardModel through BillingGateway.charge. A success is
 * reported as PaymentType.BrainTree, a failure with BillingGateway.DECLINE_MESSAGE.
 */
package com.solteno.payment;

import android.app.Activity;

import com.solteno.model.CreditCardModel;

import billing.BillingGateway;

/**
 * Charges the stored credit card through Braintree.
 */
public class BrainTreePayment extends PaymentClass {

	public <T extends Activity & PaymentInterface> BrainTreePayment(T activity) {
		super(activity);
	}

	@Override
	public void payAmount(double amount) {
		// An empty stored number is passed on as it is; the result of charge alone picks onPaid or
		// onError.
		if (BillingGateway.charge(CreditCardModel.getInstance(activity).getCardNumber(), amount)) {
			onPaid(PaymentType.BrainTree);
		} else {
			onError(BillingGateway.DECLINE_MESSAGE);
		}
	}
}
