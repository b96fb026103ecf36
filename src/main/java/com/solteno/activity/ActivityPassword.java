/*
 * Lets a user change their password. Three fields hold the current, new and repeated password, and
 * onUpdateUserClick checks them against the stored settings before sending an update request
 * through SendMessageTask, with this activity as listener. onResponse turns the reply's status
 * into a dialog and stores the new password only on success. Once that dialog is confirmed it
 * closes the screen with RESULT_OK. A context menu offers copy and paste on the focused field, and
 * every layout pass asks the base class to hide the system bars after a delay.
 */
package com.solteno.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.solteno.SendMessageTask;
import com.solteno.Settings;
import com.solteno.customui.EditTextError;
import com.solteno.dialogs.HapticDialog;
import com.solteno.requests.TaxiMessage;
import com.solteno.requests.UpdateUserStatus;
import com.solteno.responses.TaxiMessageResponse;
import com.solteno.responses.UpdateUserStatusResponse;
import com.solteno.util.AppSettings;
import com.galdavex.netcab.R;

import java.util.Locale;

public class ActivityPassword extends ActivityConnected implements SendMessageTask.OnTaxiServiceResponseListener {

    private EditText oPass;
    private EditText nPass;
    private EditText rPass;
    /**
     * Taken from the settingtopassword extra; when false, a click only shows a notice and no check
     * or request runs.
     */
    private Boolean loginBoolForSetting;
    private ClipboardManager clipboard;
    EditText currentEdit;
    HapticDialog hapticDialog = new HapticDialog(this);
    LinearLayout llPasswordChangeLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        // getExtras returns null when the launching intent carries no extras, and this call then
        // throws, so the starting intent must include them.
        loginBoolForSetting = extras.getBoolean("settingtopassword");
        setContentView(R.layout.password_change);

        llPasswordChangeLayout = (LinearLayout)findViewById(R.id.llPasswordChangeLayout);
        // Fires on every layout pass; the base class's pending flag collapses these into one hide
        // per five seconds.
        llPasswordChangeLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                hideSystemUIWithDelay();
            }
        });

        this.oPass = (EditText) findViewById(R.id.currentpassedittext);
        this.nPass = (EditText) findViewById(R.id.newpassedittext);
        this.rPass = (EditText) findViewById(R.id.reppassedittext);
        clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);


    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle("Edit Text");
        // clear runs after super so only the two entries below remain; both use the view's id, so
        // the selection handler tells them apart by title.
        menu.clear();
        menu.add(0, v.getId(), 0, "Paste");
        menu.add(0, v.getId(), 0, "Copy");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        try {
            // Assumes focus is on an EditText; a failed cast or missing focus is caught below,
            // printed, and still reported as handled.
            currentEdit = (EditText) this.getCurrentFocus(); // get edittext view
            if (item.getTitle() == "Paste") {
                String pasteData = currentEdit.getText().toString();
                if (clipboard.hasPrimaryClip()) {
                    // Unlike the base class's paste, this appends the clipboard text to the
                    // field's current text: abc with a clip of 123 becomes abc123.
                    currentEdit.setText(pasteData + copyFromClipboard());
                }
            } else if (item.getTitle() == "Copy") {
                // Copies the field's whole text, not just its selection.
                copyToClipboard("editText", currentEdit.getText().toString());
            } else {
                return false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return true;
    }

    private void copyToClipboard(String key, String value) {
        ClipData clip = ClipData.newPlainText(key, value);
        clipboard.setPrimaryClip(clip);
    }

    private CharSequence copyFromClipboard() {
        ClipData clip = clipboard.getPrimaryClip();
        ClipData.Item item = clip.getItemAt(0);
        // coerceToText also turns a URI or intent item into text, so non-text clips still paste
        // something.
        return item.coerceToText(getApplicationContext());
    }

    public void onUpdateUserClick(View v) {

        String oldpass = oPass.getEditableText().toString();
        String newpass = nPass.getEditableText().toString();
        String reppass = rPass.getEditableText().toString();

        Settings mSettings = Settings.getInstance(this);

        // Checks run in order: the flag, the old password against the stored one, a non-empty new
        // password, then the repeat match. An empty new password falls through with no dialog and
        // no request.
        if (loginBoolForSetting) {

            if (mSettings.getPassword().equals(oldpass)) {

                if (newpass.length() > 0) {

                    if (newpass.equals(reppass)) {

                        SendMessageTask mSendMessageTask = new SendMessageTask(this, this.getApplicationContext());

                        // Three-letter ISO 639 code of the device language, for example eng for
                        // English.
                        String language3Letter = Locale.getDefault().getISO3Language();

                        UpdateUserStatus mUpdateUserStatus = new UpdateUserStatus();
                        // The email goes out as both old and new, and name, surname and phone come
                        // unchanged from settings, so only the password changes.
                        mUpdateUserStatus.setOldEmail(mSettings.getEmail())
                                .setOldPassword(oldpass)
                                .setName(mSettings.getName())
                                .setSurname(mSettings.getSurname())
                                .setPhone(mSettings.getMobile())
                                .setNewEmail(mSettings.getEmail())
                                .setNewPassword(newpass)
                                .setIso3Language(language3Letter);

                        // Runs asynchronously; the reply arrives in onResponse.
                        mSendMessageTask.execute(mUpdateUserStatus);
                    } else {

                        // The boolean returned by showHapticDialog is passed to the EditTextError
                        // field's error display when the extra mode is on; otherwise the plain
                        // setError is used.
                        boolean lowMemory = hapticDialog.showHapticDialog(getResources().getString(R.string.pnotifytitle),
                                getResources().getString(R.string.pnotify),
                                HapticDialog.HapticDialogButtonType.Confirm,
                                new HapticDialog.HapticDialogResultListener() {
                                    @Override
                                    public void onButtonPressed(HapticDialog.HapticDialogResponse response, HapticDialog.HapticDialogType type) {

                                    }
                                }, HapticDialog.HapticDialogType.DoNothing,llPasswordChangeLayout);

                        if (AppSettings.getEnableEkstraMode()) {
                            ((EditTextError) rPass).setError(getResources().getString(R.string.pnotify), lowMemory);
                        } else {
                            rPass.setError(getResources().getString(R.string.pnotify));

                        }
                    }
                }
            } else {
                boolean lowMemory = hapticDialog.showHapticDialog(getResources().getString(R.string.pnotifytitle),
                        getResources().getString(R.string.onotify),
                        HapticDialog.HapticDialogButtonType.Confirm,
                        new HapticDialog.HapticDialogResultListener() {
                            @Override
                            public void onButtonPressed(HapticDialog.HapticDialogResponse response, HapticDialog.HapticDialogType type) {

                            }
                        }, HapticDialog.HapticDialogType.DoNothing, llPasswordChangeLayout);

                if (AppSettings.getEnableEkstraMode()) {
                    ((EditTextError) oPass).setError(getResources().getString(R.string.onotify), lowMemory);
                } else {
                    oPass.setError(getResources().getString(R.string.onotify));
                }
            }
        } else {
            // Without the flag only this notice appears.
            hapticDialog.showHapticDialog(getResources().getString(R.string.enotifytitle),
                    getResources().getString(R.string.enotifylogin),
                    HapticDialog.HapticDialogButtonType.Confirm,
                    new HapticDialog.HapticDialogResultListener() {
                        @Override
                        public void onButtonPressed(HapticDialog.HapticDialogResponse response, HapticDialog.HapticDialogType type) {

                        }
                    }, HapticDialog.HapticDialogType.DoNothing, llPasswordChangeLayout);
        }
    }

    public void onBacClick(View v) {

        this.onBackPressed();
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // finish runs first, and the key is then still passed to super.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {

            onBPressed();
        }

        return super.onKeyDown(keyCode, event);
    }

    public void onBPressed() {

        finish();
    }

    @Override
    public void onResponse(TaxiMessage taxiMessage, TaxiMessageResponse taxiMessageResponse) {
        String dialog_data;
        boolean isOk = false;

        // A null response fails the instanceof test and lands in the else branch, which checks for
        // null before reading the code.
        if (taxiMessageResponse instanceof UpdateUserStatusResponse)
            if (((UpdateUserStatusResponse) taxiMessageResponse).getUserStatus() == 0) {

                dialog_data = getResources().getString(R.string.tresponce);
                // isOk marks the only case that closes the screen; the new password is read from
                // the field as it stands when the reply arrives.
                isOk = true;
                // The next login, status poll and profile update send the stored password.
                Settings.getInstance(this).setPassword(nPass.getEditableText().toString());
            } else if (((UpdateUserStatusResponse) taxiMessageResponse).getUserStatus() == 1) {

                dialog_data = getResources().getString(R.string.tresponce1);
            } else if (((UpdateUserStatusResponse) taxiMessageResponse).getUserStatus() == 2) {

                dialog_data = getResources().getString(R.string.tresponce2);
            } else if (taxiMessageResponse.getResponse() == 1) {

                dialog_data = getResources().getString(R.string.dialog_connectivity_error);
            } else {

                dialog_data = getResources().getString(R.string.dialog_error_message);
            }
        else {

            // 1 marks a connectivity error
            if (taxiMessageResponse != null && taxiMessageResponse.getResponse() == 1) {

                dialog_data = getResources().getString(R.string.dialog_connectivity_error);
            } else {

                dialog_data = getResources().getString(R.string.dialog_error_message);
            }
        }

        // Copied into a final local because the anonymous listener can capture only final or
        // effectively final locals.
        final boolean finalIsOk = isOk;

        hapticDialog.showHapticDialog(getResources().getString(R.string.dialog_title),
                dialog_data,
                HapticDialog.HapticDialogButtonType.Confirm,
                new HapticDialog.HapticDialogResultListener() {
                    @Override
                    public void onButtonPressed(HapticDialog.HapticDialogResponse response, HapticDialog.HapticDialogType type) {
                        // Only a successful change ends the screen with RESULT_OK; after any other
                        // reply, confirming leaves the user on the form.
                        if (finalIsOk) {
                            Intent data = new Intent();
                            setResult(RESULT_OK, data);
                            finish();
                        }
                    }
                }, HapticDialog.HapticDialogType.DoNothing, llPasswordChangeLayout);
    }
}
