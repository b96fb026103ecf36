/*
 * Charges the card number stored in CreditCardModel through BillingGateway.charge. A success is
 * reported as PaymentType.AllSecure, a failure with BillingGateway.DECLINE_MESSAGE.
 */
package com.solteno.payment;

import android.app.Activity;

import com.solteno.model.CreditCardModel;

import billing.BillingGateway;

/**
 * Charges the stored credit card through the AllSecure card gateway.
 */
public class AllSecurePayment extends PaymentClass {

	public <T extends Activity & PaymentInterface> AllSecurePayment(T activity) {
		super(activity);
	}

	@Override
	public void payAmount(double amount) {
		// The card is read at charge time, so a card saved after construction is the one used.
		if (BillingGateway.charge(CreditCardModel.getInstance(activity).getCardNumber(), amount)) {
			onPaid(PaymentType.AllSecure);
		} else {
			onError(BillingGateway.DECLINE_MESSAGE);
		}
	}
}
