package com.solteno.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

/**
 * The user's stored credit card. Every value is text and defaults to empty; an empty card number
 * means no card is set.
 */
public class CreditCardModel {

	// keys
	public static final String PREF_CARD_MODEL = "cardModel";
	public static final String PREF_CARD_NUMBER = "cardNumber";
	public static final String PREF_TRANSFORMED_CARD_NUMBER = "transformedCardNumber";
	public static final String PREF_EXPIRATION_MONTH = "expirationMonth";
	public static final String PREF_EXPIRATION_YEAR = "expirationYear";
	public static final String PREF_CVV = "cvv";
	// defaults
	public static final String DEFAULT_VALUE = "";

	// instance
	private final SharedPreferences preferences;
	private static CreditCardModel creditCardModel;

	/**
	 * Lazily creates one shared instance on the first call; later calls ignore their context.
	 */
	public static CreditCardModel getInstance(Context context) {
		if (creditCardModel == null) {
			creditCardModel = new CreditCardModel(context);
		}
		return creditCardModel;
	}

	private CreditCardModel(Context context) {
		preferences = context.getSharedPreferences("CreditCard", Context.MODE_PRIVATE);
	}

	private void putString(String key, String value) {
		final Editor editor = preferences.edit();
		editor.putString(key, value);
		editor.commit();
	}

	/**
	 * The card type's name, e.g. VISA.
	 */
	public String getCardModel() {
		return preferences.getString(PREF_CARD_MODEL, DEFAULT_VALUE);
	}

	public void setCardModel(String cardModel) {
		putString(PREF_CARD_MODEL, cardModel);
	}

	public String getCardNumber() {
		return preferences.getString(PREF_CARD_NUMBER, DEFAULT_VALUE);
	}

	public void setCardNumber(String cardNumber) {
		putString(PREF_CARD_NUMBER, cardNumber);
	}

	/**
	 * The number as shown to the user, masked but for its last digits.
	 */
	public String getTransformedCardNumber() {
		return preferences.getString(PREF_TRANSFORMED_CARD_NUMBER, DEFAULT_VALUE);
	}

	public void setTransformedCardNumber(String transformedCardNumber) {
		putString(PREF_TRANSFORMED_CARD_NUMBER, transformedCardNumber);
	}

	public String getExpirationMonth() {
		return preferences.getString(PREF_EXPIRATION_MONTH, DEFAULT_VALUE);
	}

	public void setExpirationMonth(String expirationMonth) {
		putString(PREF_EXPIRATION_MONTH, expirationMonth);
	}

	public String getExpirationYear() {
		return preferences.getString(PREF_EXPIRATION_YEAR, DEFAULT_VALUE);
	}

	public void setExpirationYear(String expirationYear) {
		putString(PREF_EXPIRATION_YEAR, expirationYear);
	}

	public String getCVV() {
		return preferences.getString(PREF_CVV, DEFAULT_VALUE);
	}

	public void setCVV(String cvv) {
		putString(PREF_CVV, cvv);
	}
}
