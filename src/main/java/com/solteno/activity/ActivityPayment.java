/*
 * Shows the fare for one ride and lets the user pay it with the default payment method. When
 * extras are present, onCreate sends a GetTarget request and, if it succeeds, a GetDefaultTariff
 * request. Their replies fill four price labels, store the amount and enable Pay, while a loading
 * dialog covers the screen until either request ends. Pay hands the amount to a payment object
 * picked from settings. The activity closes with RESULT_OK from onPaid or RESULT_CANCELED from
 * onCancel, while onError shows a toast and keeps it open.
 */
package com.solteno.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.solteno.Globals;
import com.solteno.SendMessageTask;
import com.solteno.Settings;
import com.solteno.dialogs.LoadingDialog;
import com.solteno.model.CreditCardModel;
import com.solteno.payment.AllSecurePayment;
import com.solteno.payment.BrainTreePayment;
import com.solteno.payment.CashPayment;
import com.solteno.payment.PaymentClass;
import com.solteno.payment.PaymentInterface;
import com.solteno.requests.GetDefaultTariff;
import com.solteno.requests.GetTarget;
import com.solteno.requests.TaxiMessage;
import com.solteno.responses.TaxiMessageResponse;
import com.galdavex.netcab.R;

import java.util.Locale;

public class ActivityPayment extends ActivityConnected implements PaymentInterface {

    private TextView tvStartRidePrice;
    private TextView tvKilometerPrice;
    private TextView tvWaitTimePrice;
    private TextView tvTotalRidePrice;
    private Button btnPay;
    private Button btnSelectPaymentOption;
    /**
     * This field hides the base class's loadingDialog, so the fare loading message and the
     * connectivity message use separate dialogs.
     */
    private LoadingDialog loadingDialog;

    /**
     * Currency symbol put before every formatted price.
     */
    private String currency = "\u20ac";
    /**
     * Set only from the target's DriverFare in the tariff callback; 0.0 before that.
     */
    private double mPaymentAmount;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);

        Bundle bundle = getIntent().getExtras();

        tvStartRidePrice = (TextView) findViewById(R.id.tvStartRidePrice);
        tvKilometerPrice = (TextView) findViewById(R.id.tvKilometerPrice);
        tvWaitTimePrice = (TextView) findViewById(R.id.tvWaitTimePrice);
        tvTotalRidePrice = (TextView) findViewById(R.id.tvTotalRidePrice);
        btnPay = (Button) findViewById(R.id.btnPay);
        // Pay is enabled once the target's fare is in.
        btnPay.setEnabled(false);
        btnSelectPaymentOption = (Button) findViewById(R.id.btnSelectPaymentOption);

        CreditCardModel creditCardModel = CreditCardModel.getInstance(this);
        setUpCreditCardButton(creditCardModel);

        btnSelectPaymentOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(ActivityPayment.this, ActivityChangeCreditCard.class);
                // The request code is matched in onActivityResult to refresh the card button.
                startActivityForResult(i,Globals.REQUEST_CREDIT_CARD_SETTINGS);
        }
        });

        btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PaymentInterface pi;

                // An unrecognised payment type falls back to cash, like the Cash case.
                switch (Settings.getInstance(ActivityPayment.this).getDefaultPaymentType()) {
                    case AllSecure:
                        pi = new AllSecurePayment(ActivityPayment.this);
                        break;
                    case Cash:
                        pi = new CashPayment(ActivityPayment.this);
                        break;
                    case BrainTree:
                        pi = new BrainTreePayment(ActivityPayment.this);
                        break;
                    default:
                        pi = new CashPayment(ActivityPayment.this);
                        break;
                }

                pi.payAmount(mPaymentAmount);
            }
        });


        // Without extras no request is sent, no loading dialog is made, and Pay stays disabled.
        if (bundle != null) {

            // getInt gives 0 when the key is missing, so a bundle without IdTarget still requests
            // target 0.
            final int IdTarget = bundle.getInt("IdTarget");

            GetTarget mGetTarget = new GetTarget();
            mGetTarget.IdTarget = IdTarget;
            // Two chained requests: the target first, then the default tariff, which is requested
            // only when the first reply is a GetTarget that was read.
            SendMessageTask mMakeOrderTask = new SendMessageTask(new SendMessageTask.OnTaxiServiceResponseListener() {
                @Override
                public void onResponse(TaxiMessage taxiMessage, final TaxiMessageResponse taxiMessageResponse) {
                    // Besides the type, the reply must carry response code 0; otherwise only the
                    // loading dialog is hidden.
                    if (taxiMessageResponse instanceof GetTarget && taxiMessageResponse.getResponse() == 0) {

                        GetDefaultTariff mDefaultTariff = new GetDefaultTariff();
                        SendMessageTask mTariffTask = new SendMessageTask(new SendMessageTask.OnTaxiServiceResponseListener() {
                            @Override
                            public void onResponse(TaxiMessage tariffMessage, TaxiMessageResponse tariffResponse) {
                                if (tariffResponse instanceof GetDefaultTariff) {

                                    final GetDefaultTariff defaultTariff = (GetDefaultTariff) tariffResponse;

                                    double startPrice = defaultTariff.Tariff.startFee;
                                    double kilometerPrice = defaultTariff.Tariff.priceKm;
                                    double waitPrice = defaultTariff.Tariff.waitTimeHour;

                                    // The total shown and paid is the target's DriverFare, not a
                                    // sum of the tariff figures, which are only displayed.
                                    double totalPrice = ((GetTarget) taxiMessageResponse).DriverFare;

                                    mPaymentAmount = totalPrice;
                                    btnPay.setEnabled(true);

                                    // Locale.UK fixes the decimal point and two places, so 12.5
                                    // shows as the symbol followed by 12.50 whatever the device
                                    // locale.
                                    tvStartRidePrice.setText(String.format(Locale.UK, currency + "%.2f", startPrice));
                                    tvKilometerPrice.setText(String.format(Locale.UK, currency + "%.2f", kilometerPrice));
                                    tvWaitTimePrice.setText(String.format(Locale.UK, currency + "%.2f", waitPrice));
                                    tvTotalRidePrice.setText(String.format(Locale.UK, currency + "%.2f", totalPrice));
                                }
                                // Hidden whether or not the reply was a GetDefaultTariff, so a
                                // failed tariff request still clears the screen.
                                loadingDialog.hideLoading();
                            }
                        }, ActivityPayment.this);

                        // The thread pool executor lets this task run alongside other AsyncTasks
                        // instead of waiting in the default serial queue.
                        mTariffTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mDefaultTariff);

                    } else {
                        loadingDialog.hideLoading();
                    }
                }
            }, this);

            // Created before the first task starts, since both callbacks call hideLoading on this
            // field.
            loadingDialog = new LoadingDialog(this);
            loadingDialog.showLoading("", findViewById(R.id.clPaymentActivity));
            mMakeOrderTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mGetTarget);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The card button is refreshed for any result code, so a cancelled settings screen still
        // shows the current card.
        if(requestCode == Globals.REQUEST_CREDIT_CARD_SETTINGS){
            setUpCreditCardButton(CreditCardModel.getInstance(this));
        }
    }

    private void setUpCreditCardButton(CreditCardModel model) {
        // A non-empty card number puts the card's model and transformed number into the edit
        // label; an empty one shows the set-card prompt.
        if (model.getCardNumber().length() > 0) {
            btnSelectPaymentOption.setText(String.format(Locale.UK, getString(R.string.payment_edit_card), model.getCardModel(), model.getTransformedCardNumber()));
        } else {
            btnSelectPaymentOption.setText(getString(R.string.payment_set_card));
        }
    }

    @Override
    public void payAmount(double amount) {

    }

    @Override
    public void onPaid(PaymentClass.PaymentType paymentType) {
        // The launching intent is returned as the result data.
        setResult(RESULT_OK, getIntent());
        finish();
    }

    @Override
    public void onError(String errorText) {
        // An error leaves the activity open.
        Toast.makeText(this, errorText, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onCancel() {
        setResult(RESULT_CANCELED, getIntent());
        finish();
    }
}
