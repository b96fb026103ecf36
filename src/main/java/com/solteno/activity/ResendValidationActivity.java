/*
 * Asks the server to send a new validation mail to an address. submit checks the address format
 * and then the connection, and only then sends a ResendValidation request through SendMessageTask
 * with this activity as the listener. onResponse maps the validation status, or else the generic
 * response code, to one of five dialogs, and status 0 ends the screen with RESULT_OK once its
 * dialog is closed. On a bad address and on status 2 the field itself is also marked with an
 * error, through EditTextError when the extra mode setting is on. A context menu copies the
 * focused field's text to the clipboard or appends the clip to it.
 */
package com.solteno.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Patterns;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.solteno.ActivityLogin;
import com.solteno.ConnectionDetector;
import com.solteno.SendMessageTask;
import com.solteno.customui.EditTextError;
import com.solteno.dialogs.HapticDialog;
import com.solteno.requests.ResendValidation;
import com.solteno.requests.TaxiMessage;
import com.solteno.responses.ResendValidationResponse;
import com.solteno.responses.TaxiMessageResponse;
import com.solteno.util.AppSettings;
import com.galdavex.netcab.R;

import java.util.Locale;

public class ResendValidationActivity extends ActivityConnected implements SendMessageTask.OnTaxiServiceResponseListener {

    /**
     * Root layout, set in onCreate; every dialog on this screen is anchored on it.
     */
    LinearLayout llResendValidationLayout;
    /**
     * Built with the field initialisers; all dialogs of this screen share this one instance.
     */
    HapticDialog hapticDialog = new HapticDialog(this);
    private EditText etEmail;
    /**
     * Taken from the current focus on each context item, so copy and paste work on whatever field
     * is focused.
     */
    EditText focusedEditText;
    private ClipboardManager clipboard;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resend_validation);
        llResendValidationLayout = (LinearLayout) findViewById(R.id.llResendValidationLayout);
        // In extra mode, showDialog and onResponse cast this field to EditTextError.
        etEmail = (EditText) findViewById(R.id.changeetEmail);
        clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle("Edit Text");
        // clear removes anything the superclass added. Both items then share the view's id, so
        // they can only be told apart by title.
        menu.clear();
        menu.add(0, v.getId(), 0, "Paste");
        menu.add(0, v.getId(), 0, "Copy");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        String toPaste, toCopy;
        try {
            // A null focus or a view that is not an EditText throws here; the catch prints the
            // trace and the item is still reported as handled.
            focusedEditText = (EditText) this.getCurrentFocus();
            if (item.getTitle() == "Paste") {
                toPaste = focusedEditText.getText().toString();
                if (clipboard.hasPrimaryClip()) {
                    focusedEditText.setText(String.format("%s%s", toPaste, copyFromClipboard()));
                }
            } else if (item.getTitle() == "Copy") {

                toCopy = focusedEditText.getText().toString();
                // "editText" is used only as the clip's label.
                copyToClipboard("editText", toCopy);
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;

    }

    private void copyToClipboard(String type, String copyText) {
        ClipData clipData = ClipData.newPlainText(type, copyText);
        clipboard.setPrimaryClip(clipData);
    }

    private CharSequence copyFromClipboard() {
        ClipData primaryClip = clipboard.getPrimaryClip();
        // Only the first clip item is used, coerced to text if it holds a URI or an intent.
        ClipData.Item item = primaryClip.getItemAt(0);
        return item.coerceToText(getApplicationContext());
    }

    private boolean validateForm() {
        if (Patterns.EMAIL_ADDRESS.matcher(etEmail.getText()).matches()) {
            return true;
        }
        return false;
    }


    private void showDialog() {
        // The boolean returned by the dialog is passed on as lowMemory. When extra mode is on,
        // etEmail must be an EditTextError, or the cast below throws. Otherwise the plain EditText
        // error is set. Either way, the field is marked as well as the dialog shown.
        boolean lowMemory = hapticDialog.showHapticDialog(
                getResources().getString(R.string.dialog_title),
                getResources().getString(R.string.dialog_register_second_message),
                HapticDialog.HapticDialogButtonType.Close,
                new HapticDialog.HapticDialogResultListener() {
                    @Override
                    public void onButtonPressed(HapticDialog.HapticDialogResponse dialogResult, HapticDialog.HapticDialogType dialogType) {

                    }
                }, HapticDialog.HapticDialogType.DoNothing, llResendValidationLayout);

        // extra mode
        if (AppSettings.getEnableEkstraMode()) {
            ((EditTextError)etEmail).setError(
                    getResources().getString(R.string.dialog_register_second_message), lowMemory);
        } else {
            etEmail.setError(getResources().getString(R.string.dialog_register_second_message));
        }
    }

    /**
     * Has the (View) signature of a layout click handler. Unlike the reset screen, the field is
     * not cleared after sending, so the address is still there for the error mark set on status 2.
     */
    public void submit(View v) {
        if (validateForm()) {
            ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
            Boolean isInternetPresent = cd.isConnectingToInternet();
            if (isInternetPresent) {
                // Three-letter code of the default locale, for example "eng", sent with the
                // address.
                String language = Locale.getDefault().getISO3Language();
                SendMessageTask sendMessageTask = new SendMessageTask(this, this.getApplicationContext());
                ResendValidation resendValidation = new ResendValidation();
                resendValidation.setEmail(etEmail.getText().toString());
                resendValidation.setIso3Language(language);
                // Runs on the shared thread pool, and the answer arrives in onResponse because
                // this activity is the listener.
                sendMessageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, resendValidation);
            } else {

                // When offline, nothing is sent and only the dialog is shown.
                showAlertDialog(getResources().getString(R.string.dialog_connectivity_error),
                        getResources().getString(R.string.dialog_connectivity_error));
            }
        } else {
            showDialog();
        }
    }

    public void showAlertDialog(String title, String message) {
        hapticDialog.showHapticDialog(title, message,
                HapticDialog.HapticDialogButtonType.Close,
                new HapticDialog.HapticDialogResultListener() {
                    @Override
                    public void onButtonPressed(HapticDialog.HapticDialogResponse dialogResult, HapticDialog.HapticDialogType dialogType) {

                    }
                }, HapticDialog.HapticDialogType.DoNothing, llResendValidationLayout);
    }

    /**
     * Has the (View) form used for a layout click and behaves like pressing back.
     */
    public void onBackClick(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onResponse(TaxiMessage request, TaxiMessageResponse response) {
        // Branches are tried in order: the three status checks apply only to a
        // ResendValidationResponse, and any other response, or another status, falls to the
        // generic code, where 1 shows the connectivity message and everything else the general
        // error.
        if (((response instanceof ResendValidationResponse) && (((ResendValidationResponse) response).getValidationStatus() == 0))) {
            hapticDialog.showHapticDialog(getResources().getString(R.string.dialog_title),
                    getResources().getString(R.string.resendValidationMsg1),
                    HapticDialog.HapticDialogButtonType.Close,
                    new HapticDialog.HapticDialogResultListener() {
                        @Override
                        public void onButtonPressed(HapticDialog.HapticDialogResponse dialogResult,
                                                    HapticDialog.HapticDialogType dialogType) {
                            // Handed back to the caller as the result rather than started, with no
                            // extras, unlike the reset screen. The screen closes only when the
                            // dialog's button is pressed.
                            Intent returnIntent = new Intent(getApplicationContext(), ActivityLogin.class);
                            setResult(RESULT_OK, returnIntent);
                            finish();
                        }
                    }, HapticDialog.HapticDialogType.DoNothing, llResendValidationLayout);
        } else if (((response instanceof ResendValidationResponse) && (((ResendValidationResponse) response).getValidationStatus() == 1))) {
            // Status 1 shows its message only, and the screen stays open.
            hapticDialog.showHapticDialog(getResources().getString(R.string.dialog_title),
                    getResources().getString(R.string.resendValidationMsg2),
                    HapticDialog.HapticDialogButtonType.Close,
                    new HapticDialog.HapticDialogResultListener() {
                        @Override
                        public void onButtonPressed(HapticDialog.HapticDialogResponse dialogResult,
                                                    HapticDialog.HapticDialogType dialogType) {
                        }
                    }, HapticDialog.HapticDialogType.DoNothing, llResendValidationLayout);
        } else if (((response instanceof ResendValidationResponse) && (((ResendValidationResponse) response).getValidationStatus() == 2))) {
            // Status 2 uses the resetpasswordmsg3 string. As in showDialog, it also marks the
            // email field, and in extra mode it passes the boolean returned by the dialog on to
            // EditTextError.
            boolean lowMemory = hapticDialog.showHapticDialog(getResources().getString(R.string.dialog_title),
                    getResources().getString(R.string.resetpasswordmsg3),
                    HapticDialog.HapticDialogButtonType.Close,
                    new HapticDialog.HapticDialogResultListener() {
                        @Override
                        public void onButtonPressed(HapticDialog.HapticDialogResponse dialogResult, HapticDialog.HapticDialogType dialogType) {
                        }
                    }, HapticDialog.HapticDialogType.DoNothing, llResendValidationLayout);
            // extra mode
            if (AppSettings.getEnableEkstraMode()) {
                ((EditTextError)etEmail).setError(
                        getResources().getString(R.string.resetpasswordmsg3), lowMemory);
            } else {
                etEmail.setError(getResources().getString(R.string.resetpasswordmsg3));
            }
        } else if (response.getResponse() == 1) {
            hapticDialog.showHapticDialog(getResources().getString(R.string.dialog_title),
                    getResources().getString(R.string.dialog_connectivity_error),
                    HapticDialog.HapticDialogButtonType.Close,
                    new HapticDialog.HapticDialogResultListener() {
                        @Override
                        public void onButtonPressed(HapticDialog.HapticDialogResponse dialogResult, HapticDialog.HapticDialogType dialogType) {
                        }
                    }, HapticDialog.HapticDialogType.DoNothing, llResendValidationLayout);
        } else {
            hapticDialog.showHapticDialog(getResources().getString(R.string.dialog_title),
                    getResources().getString(R.string.dialog_error_message),
                    HapticDialog.HapticDialogButtonType.Close,
                    new HapticDialog.HapticDialogResultListener() {
                        @Override
                        public void onButtonPressed(HapticDialog.HapticDialogResponse dialogResult, HapticDialog.HapticDialogType dialogType) {
                        }
                    }, HapticDialog.HapticDialogType.DoNothing, llResendValidationLayout);
        }


    }
}
