/*
 * Lets a user ask for a password reset by email. submitpass checks the address against the
 * platform email pattern and then the connection, and only then sends a ResetPassword request
 * through SendMessageTask with this activity as the listener. onResponse picks one of five dialogs
 * from the reset status or from the generic response code, and only status 0 ends the screen,
 * handing an intent back to the caller. A two-item context menu copies the focused field's text to
 * the shared clipboard or appends the clip to it. Every dialog goes through the one hapticDialog
 * and is anchored on llForgotPasswordLayout, so onCreate must set that field before any dialog is
 * shown.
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
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.solteno.ActivityLogin;
import com.solteno.ConnectionDetector;
import com.solteno.SendMessageTask;
import com.solteno.dialogs.HapticDialog;
import com.solteno.requests.ResetPassword;
import com.solteno.requests.TaxiMessage;
import com.solteno.responses.ResetPasswordResponse;
import com.solteno.responses.TaxiMessageResponse;
import com.galdavex.netcab.R;

import java.util.Locale;

public class ForgotActivity extends ActivityConnected implements SendMessageTask.OnTaxiServiceResponseListener {

    /**
     * Root layout, set in onCreate and used both for the global layout listener and as the anchor
     * of every dialog.
     */
    LinearLayout llForgotPasswordLayout;
    /**
     * Built with the field initialisers, so it exists before onCreate runs; all dialogs of this
     * screen share this one instance.
     */
    HapticDialog hapticDialog = new HapticDialog(this);
    private EditText etEmail;
    /**
     * Set from the current focus each time a context item is chosen, so paste and copy act on
     * whichever field has focus, not only etEmail.
     */
    EditText focusedEditText;
    private ClipboardManager clipboard;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        llForgotPasswordLayout = (LinearLayout) findViewById(R.id.llForgotPasswordLayout);
        final ViewTreeObserver observer = llForgotPasswordLayout.getViewTreeObserver();
        // The listener is never removed, so the inherited hideSystemUIWithDelay runs on every
        // global layout pass of the tree, not just the first.
        observer.addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        hideSystemUIWithDelay();
                    }
                });

        etEmail = (EditText) findViewById(R.id.changeetEmail);
        // Fetched once here; onContextItemSelected and both clipboard helpers assume it is already
        // set.
        clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle("Edit Text");
        // clear drops any items the superclass added, leaving only the two below.
        menu.clear();
        // Both items get the view's id as item id and the same order, so onContextItemSelected can
        // only tell them apart by their titles.
        menu.add(0, v.getId(), 0, "Paste");
        menu.add(0, v.getId(), 0, "Copy");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        String toPaste, toCopy;
        try {
            // The cast assumes focus is on an EditText; a null focus or another view type ends in
            // the catch below, which prints the trace, and the item is still reported as handled.
            focusedEditText = (EditText) this.getCurrentFocus();
            if (item.getTitle() == "Paste") {
                toPaste = focusedEditText.getText().toString();
                if (clipboard.hasPrimaryClip()) {
                    focusedEditText.setText(String.format("%s%s", toPaste, copyFromClipboard()));
                }
            } else if (item.getTitle() == "Copy") {
                toCopy = focusedEditText.getText().toString();
                copyToClipboard("etEmail", toCopy);
            } else {
                // Any other title is left to the default menu handling.
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;

    }

    private void copyToClipboard(String type, String copyText) {
        // type only becomes the clip's label; the text is stored as plain text and replaces the
        // current primary clip.
        ClipData clipData = ClipData.newPlainText(type, copyText);
        clipboard.setPrimaryClip(clipData);
    }

    private CharSequence copyFromClipboard() {
        // Only the first item of the clip is read, and coerceToText also turns a URI or intent
        // item into text; the caller checks hasPrimaryClip before calling.
        ClipData primaryClip = clipboard.getPrimaryClip();
        ClipData.Item item = primaryClip.getItemAt(0);
        return item.coerceToText(getApplicationContext());
    }

    private boolean validateForm() {
        if (!Patterns.EMAIL_ADDRESS.matcher(etEmail.getText()).matches()) {
            return false;
        }
        return true;
    }

    private void showDialog() {
        // Shown when the address fails validation; the Close listener does nothing, so the user
        // stays on the screen to correct the field.
        hapticDialog.showHapticDialog(
                getResources().getString(R.string.dialog_title),
                getResources().getString(R.string.dialog_register_second_message),
                HapticDialog.HapticDialogButtonType.Close,
                new HapticDialog.HapticDialogResultListener() {
                    @Override
                    public void onButtonPressed(HapticDialog.HapticDialogResponse dialogResult, HapticDialog.HapticDialogType dialogType) {

                    }
                }, HapticDialog.HapticDialogType.DoNothing, llForgotPasswordLayout);
    }

    /**
     * Has the public (View) signature that a layout onClick attribute needs. The address format is
     * checked first, then connectivity, and a request is built only when both pass.
     */
    public void submitpass(View v) {
        if (validateForm()) {
            ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
            Boolean isInternetPresent = cd.isConnectingToInternet();
            if (isInternetPresent) {
                // Three-letter ISO 639-2 code of the default locale, for example "eng" for an
                // English locale, sent along with the address.
                String language = Locale.getDefault().getISO3Language();
                SendMessageTask sendMessageTask = new SendMessageTask(this, this.getApplicationContext());
                ResetPassword resetPassword = new ResetPassword();
                // setEmail returns the request itself, which the chained setIso3Language call
                // relies on.
                resetPassword.setEmail(etEmail.getText().toString()).setIso3Language(language);
                // Runs on the shared thread pool rather than the default serial executor; the
                // answer comes back through onResponse because this activity is the listener.
                sendMessageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, resetPassword);
                // The field is cleared as soon as the task is queued, because the request already
                // holds the address as a String; it stays empty whatever the answer is.
                etEmail.getText().clear();
            } else {

                // When offline, a dialog with fixed English text is shown and nothing is sent.
                showAlertDialog("No Internet Connection",
                        "You don't have internet connection.");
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
                }, HapticDialog.HapticDialogType.DoNothing, llForgotPasswordLayout);
    }

    /**
     * Has the (View) form used for a layout click and behaves exactly like pressing back.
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
        // ResetPasswordResponse, and anything else, including a ResetPasswordResponse with any
        // other status, falls to the generic response code, where 1 shows the connectivity message
        // and every other value shows the general error.
        if (((response instanceof ResetPasswordResponse) && (((ResetPasswordResponse) response).getResetStatus() == 0))) {
            hapticDialog.showHapticDialog(getResources().getString(R.string.dialog_title),
                    getResources().getString(R.string.resetpasswordmsg1),
                    HapticDialog.HapticDialogButtonType.Close,
                    new HapticDialog.HapticDialogResultListener() {
                        @Override
                        public void onButtonPressed(HapticDialog.HapticDialogResponse dialogResult,
                                                    HapticDialog.HapticDialogType dialogType) {
                            // Status 0 closes the screen only when the dialog's button is pressed.
                            // The intent is not started but handed back to the caller as the
                            // result, with the extra "resetpwd" set to the string "true".
                            Intent returnIntent = new Intent(getApplicationContext(), ActivityLogin.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("resetpwd", "true");
                            returnIntent.putExtras(bundle);
                            setResult(RESULT_OK, returnIntent);
                            finish();

                        }
                    }, HapticDialog.HapticDialogType.DoNothing, llForgotPasswordLayout);
        } else if (((response instanceof ResetPasswordResponse) && (((ResetPasswordResponse) response).getResetStatus() == 1))) {
            // Status 1 and status 2 each show their own message and leave the screen open.
            hapticDialog.showHapticDialog(getResources().getString(R.string.dialog_title),
                    getResources().getString(R.string.resetpasswordmsg2),
                    HapticDialog.HapticDialogButtonType.Close,
                    new HapticDialog.HapticDialogResultListener() {
                        @Override
                        public void onButtonPressed(HapticDialog.HapticDialogResponse dialogResult,
                                                    HapticDialog.HapticDialogType dialogType) {
                        }
                    }, HapticDialog.HapticDialogType.DoNothing, llForgotPasswordLayout);
        } else if (((response instanceof ResetPasswordResponse) && (((ResetPasswordResponse) response).getResetStatus() == 2))) {
            hapticDialog.showHapticDialog(getResources().getString(R.string.dialog_title),
                    getResources().getString(R.string.resetpasswordmsg3),
                    HapticDialog.HapticDialogButtonType.Close,
                    new HapticDialog.HapticDialogResultListener() {
                        @Override
                        public void onButtonPressed(HapticDialog.HapticDialogResponse dialogResult, HapticDialog.HapticDialogType dialogType) {
                        }
                    }, HapticDialog.HapticDialogType.DoNothing, llForgotPasswordLayout);
        } else if (response.getResponse() == 1) {
            hapticDialog.showHapticDialog(getResources().getString(R.string.dialog_title),
                    getResources().getString(R.string.dialog_connectivity_error),
                    HapticDialog.HapticDialogButtonType.Close,
                    new HapticDialog.HapticDialogResultListener() {
                        @Override
                        public void onButtonPressed(HapticDialog.HapticDialogResponse dialogResult, HapticDialog.HapticDialogType dialogType) {
                        }
                    }, HapticDialog.HapticDialogType.DoNothing, llForgotPasswordLayout);
        } else {
            hapticDialog.showHapticDialog(getResources().getString(R.string.dialog_title),
                    getResources().getString(R.string.dialog_error_message),
                    HapticDialog.HapticDialogButtonType.Close,
                    new HapticDialog.HapticDialogResultListener() {
                        @Override
                        public void onButtonPressed(HapticDialog.HapticDialogResponse dialogResult, HapticDialog.HapticDialogType dialogType) {
                        }
                    }, HapticDialog.HapticDialogType.DoNothing, llForgotPasswordLayout);
        }


    }
}
