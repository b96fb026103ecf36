package com.solteno.payment;

import android.app.Activity;

/**
 * Base of the payment methods. Each subclass pays in payAmount and reports the outcome through
 * onPaid, onError or onCancel, which are passed on to the activity that started the payment.
 */
public abstract class PaymentClass implements PaymentInterface {

	public enum PaymentType {
		AllSecure,
		Cash,
		BrainTree
	}

	protected Activity activity;
	private PaymentInterface callback;

	<T extends Activity & PaymentInterface> PaymentClass(T activity) {
		this.activity = activity;
		this.callback = activity;
	}

	@Override
	public void onPaid(PaymentType paymentType) {
		callback.onPaid(paymentType);
	}

	@Override
	public void onError(String errorText) {
		callback.onError(errorText);
	}

	@Override
	public void onCancel() {
		callback.onCancel();
	}
}
