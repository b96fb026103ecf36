/*
 * Edits the payment card held in the CreditCardModel singleton, using the Braintree CardForm view.
 * onCreate configures the required fields and registers a card-type listener that updates the
 * brand icons and records the detected type. It also registers a submit listener that copies the
 * validated number, masked number, expiry and CVV into the model and closes the screen. A stored
 * non-empty card number prefills the form, and the options menu offers card scanning only when the
 * form reports it available.
 */
package com.solteno.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.braintreepayments.cardform.OnCardFormSubmitListener;
import com.braintreepayments.cardform.utils.CardNumberTransformation;
import com.braintreepayments.cardform.utils.CardType;
import com.braintreepayments.cardform.view.CardEditText;
import com.braintreepayments.cardform.view.CardForm;
import com.braintreepayments.cardform.view.SupportedCardTypesView;
import com.solteno.model.CreditCardModel;
import com.galdavex.netcab.R;

/**
 * activity_credit_card.xml
 */
public class ActivityChangeCreditCard extends AppCompatActivity {

    /**
     * Shown as the accepted brands at start and again whenever the entered number no longer
     * identifies a brand.
     */
    private static final CardType[] SUPPORTED_CARD_TYPES = { CardType.VISA, CardType.MASTERCARD,
            CardType.AMEX, CardType.DINERS_CLUB, CardType.DISCOVER };
    private CardForm mCardForm;
    private SupportedCardTypesView mSupportedCardTypesView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_card);

        mSupportedCardTypesView = (SupportedCardTypesView)findViewById(R.id.supported_card_types);
        mSupportedCardTypesView.setSupportedCardTypes(SUPPORTED_CARD_TYPES);

        mCardForm = (CardForm)findViewById(R.id.card_form);
        // Card number, expiry and CVV are required, and the number and CVV are masked; postal code
        // and mobile number are not asked for. The chained options take effect through
        // setup(this).
        mCardForm.cardRequired(true)
                .maskCardNumber(true).maskCvv(true).expirationRequired(true)
                .cvvRequired(true).postalCodeRequired(false).mobileNumberRequired(false)
                .mobileNumberExplanation("Make sure SMS is enabled for this mobile number")
                .actionLabel(getString(R.string.str_default_price))
                .setup(this);

        // a single listener: a second registration would replace this one
        mCardForm.setOnCardTypeChangedListener(new CardEditText.OnCardTypeChangedListener() {
            @Override
            public void onCardTypeChanged(CardType cardType) {
                // EMPTY means no brand is detected yet, so all supported brands are shown;
                // otherwise only the detected brand is highlighted.
                if (cardType == CardType.EMPTY) {
                    mSupportedCardTypesView.setSupportedCardTypes(SUPPORTED_CARD_TYPES);
                } else {
                    mSupportedCardTypesView.setSelected(new CardType[] { cardType });
                }
                // Stores the enum name, e.g. "VISA", on every change, including "EMPTY" when the
                // number is cleared.
                CreditCardModel.getInstance(ActivityChangeCreditCard.this).setCardModel(cardType.name());
            }
        });

        mCardForm.setOnCardFormSubmitListener(new OnCardFormSubmitListener() {
            @Override
            public void onCardFormSubmit() {
                // On invalid input, validate() marks the failing fields and the screen stays open
                // with nothing saved.
                if (mCardForm.isValid()) {
                    CreditCardModel mCreditCardModel = CreditCardModel.getInstance(ActivityChangeCreditCard.this);
                    mCreditCardModel.setCardNumber(mCardForm.getCardNumber());
                    // The number is also saved in the form produced by CardNumberTransformation,
                    // kept apart from the plain number.
                    mCreditCardModel.setTransformedCardNumber(new CardNumberTransformation().getTransformation(mCardForm.getCardNumber(), null).toString());
                    mCreditCardModel.setExpirationMonth(mCardForm.getExpirationMonth());
                    mCreditCardModel.setExpirationYear(mCardForm.getExpirationYear());
                    mCreditCardModel.setCVV(mCardForm.getCvv());

                    finish();
                } else {
                    mCardForm.validate();
                }
            }
        });

        CreditCardModel creditCardModel = CreditCardModel.getInstance(this);
        // Prefills only when a card number is already stored; month and year are joined without a
        // separator, e.g. "07" and "26" become "0726".
        if(creditCardModel.getCardNumber().length()>0){
            mCardForm.getCardEditText().setText(creditCardModel.getCardNumber());
            mCardForm.getExpirationDateEditText().setText(String.format("%s%s", creditCardModel.getExpirationMonth(), creditCardModel.getExpirationYear()));
            mCardForm.getCvvEditText().setText(creditCardModel.getCVV());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // The scan item is inflated only when card scanning is available; returning true shows the
        // menu in either case.
        if (mCardForm.isCardScanningAvailable()) {
            getMenuInflater().inflate(R.menu.bt_card_io, menu);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        // The scan item starts card scanning through the form; any other item returns false as
        // unhandled.
        if (item.getItemId() == R.id.bt_card_io_button) {
            mCardForm.scanCard(this);
            return true;
        }
        return false;
    }
}
