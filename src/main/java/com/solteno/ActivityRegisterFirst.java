/*
 * Runs the first registration step: it collects first name, surname and mobile number, checks
 * them, stores them in the Settings singleton and then opens ActivityRegisterSecond for a result.
 * onCreate binds the views and fills the prefix spinner from PhoneNumberArrayAdapter.
 * CountryCodeDetector then preselects the detected country on the UI thread, and a consent dialog
 * appears unless the "GDPR" preference says not to. onRegClick runs from the layout button, the
 * Done action or Enter. It parses the number with libphonenumber against the selected prefix row,
 * then either shows one error or calls actionDone. When the second step reports RESULT_OK, this
 * activity passes RESULT_OK on and finishes.
 */
package com.solteno;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.solteno.activity.ActivityConnected;
import com.solteno.customui.EditTextError;
import com.solteno.dialogs.HapticDialog;
import com.solteno.dialogs.PhoneNumberArrayAdapter;
import com.solteno.util.AppSettings;
import com.solteno.util.CountryCodeDetector;
import com.galdavex.netcab.R;

public class ActivityRegisterFirst extends ActivityConnected implements TextView.OnEditorActionListener {

    /**
     * One dialog helper bound to this activity, used for the consent notice and for every
     * validation message.
     */
    HapticDialog hapticDialog = new HapticDialog(this);

    private LinearLayout llRegisterFirstLayout;
    private EditText etFirstName;
    private EditText etSurname;
    private EditText etMobile;
    /**
     * E.164 form of the last number onRegClick parsed. It is reset to "" when the number is
     * invalid, and actionDone reads it.
     */
    private String outPhoneNumber;
    private Spinner spinnerPhoneNumberPrefixes;

    private ClipboardManager clipboard;
    /**
     * Set to whatever view has focus when a context menu item is chosen, not necessarily the view
     * that opened the menu.
     */
    EditText currentEditText;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Success from the second step also makes this step report success and close, so the user
        // lands past both screens.
        if (requestCode == Globals.REQUEST_REGISTER && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
        // Any OK result, whatever its request code, returns RESULT_OK with an empty Intent and
        // closes this screen.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK, new Intent());
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_first);

        llRegisterFirstLayout = (LinearLayout) findViewById(R.id.llRegisterFirstLayout);
        // hideSystemUIWithDelay from ActivityConnected runs on every layout pass, such as when the
        // keyboard opens or closes.
        ViewTreeObserver observer = llRegisterFirstLayout.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
            hideSystemUIWithDelay();
            }
        });

        etFirstName = (EditText) findViewById(R.id.etFirstName);
        etSurname = (EditText) findViewById(R.id.etSurname);
        etMobile = (EditText) findViewById(R.id.etMobile);

        spinnerPhoneNumberPrefixes = (Spinner) findViewById(R.id.spinnerPhoneNumberPrefixes);
        // Each adapter item is a String array; onRegClick passes its first element to the phone
        // parser as the region.
        final PhoneNumberArrayAdapter adapter = new PhoneNumberArrayAdapter(getApplicationContext());
        spinnerPhoneNumberPrefixes.setAdapter(adapter);

        // The callback goes through runOnUiThread, so the spinner is changed only on the UI
        // thread, whatever thread the detector reports from.
        new CountryCodeDetector(new CountryCodeDetector.CountryCodeDetectorInterface() {
            public void countryCodeDetected(final String countryCode) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The adapter maps the detected code to a row index, and setSelection with
                        // animate true moves the spinner there.
                        int position = adapter.getItemPosition(countryCode);
                        spinnerPhoneNumberPrefixes.setSelection(position, true);
                    }
                });
            }
        });

        // Only the mobile field, the last input, gets the Enter/Done handler that can submit the
        // form.
        etMobile.setOnEditorActionListener(this);

        // System clipboard used by the custom Paste and Copy menu entries.
        clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);	//Ekstra klipbord
        etFirstName.setCustomSelectionActionModeCallback(this);

        // Runs on every creation of this screen until the flag it reads has been set.
        showGDPRConsentDialog();
    }

    /**
     * Reads "neverShowAgain" from the private "GDPR" preferences, default false, so a first run
     * always shows the notice. The Confirm listener does nothing, so pressing it does not set the
     * flag. Only ActivityRegisterSecond writes it, after a successful registration.
     */
    private void showGDPRConsentDialog() {
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("GDPR", MODE_PRIVATE);

        boolean neverShowGDPR = sharedPreferences.getBoolean("neverShowAgain", false);

        if(neverShowGDPR)
            return;

        hapticDialog.showHapticDialog(getString(R.string.gdprTitle), getString(R.string.gdprMessage), HapticDialog.HapticDialogButtonType.Confirm, new HapticDialog.HapticDialogResultListener() {
            @Override
            public void onButtonPressed(HapticDialog.HapticDialogResponse hapticDialogResponse, HapticDialog.HapticDialogType hapticDialogType) {}
        }, HapticDialog.HapticDialogType.DoNothing);
    }

    /**
     * Clears whatever super added and offers two entries, both with the view's id.
     * onContextItemSelected tells them apart only by their titles, "Paste" and "Copy".
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle("Edit Text");
        menu.clear();
        menu.add(0, v.getId(), 0, "Paste");
        menu.add(0, v.getId(), 0, "Copy");
    }

    /**
     * Paste appends the first clipboard item to the end of the focused field's text, so "ab" plus
     * clip "cd" gives "abcd". Copy puts the whole field text on the clipboard. Any exception, for
     * example when focus is not an EditText, is printed and still returns true. Unknown titles
     * return false so other handlers can take the item.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        try {
            currentEditText = (EditText) getCurrentFocus();
            if (item.getTitle() == "Paste") {
                String pasteData = currentEditText.getText().toString();
                if (clipboard.hasPrimaryClip()) {
                    currentEditText.setText(pasteData + copyFromClipboard());
                }
            } else if (item.getTitle() == "Copy") {
                copyToClipboard("editText", currentEditText.getText().toString());
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    private void copyToClipboard(String label, String text) {
        ClipData clip = ClipData.newPlainText(label, text);
        clipboard.setPrimaryClip(clip);
    }

    /**
     * Takes only the first item of the primary clip; coerceToText turns non-text items such as
     * URIs into text. The caller checks hasPrimaryClip first, because getPrimaryClip is null when
     * the clipboard is empty.
     */
    private CharSequence copyFromClipboard() {
        ClipData.Item item = clipboard.getPrimaryClip().getItemAt(0);
        return item.coerceToText(getApplicationContext());
    }
    // kraj custom klipbord

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) { // metoda podučavanja kad se pritišne ENTER

        // An Enter key's press (its key down; the key up is only consumed) or the Done action submits
        // like the register button. Any other action only hides the keyboard and returns false, so
        // the framework still does its default, such as moving to the next field.
        if (event == null || event.getKeyCode() != KeyEvent.KEYCODE_ENTER) {
            // The keyboard's Done button usually arrives with a null event, so it reaches this
            // branch and submits.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                onRegClick(null);
                return true;
            } else {
                View view = getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                return false;
            }
        } else if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // The matching key-up falls through to the return true below and is consumed without a
            // second submit.
            onRegClick(null);
        } return true;
    }

    /**
     * The values go into Settings so ActivityRegisterSecond can read them when it builds its
     * request. The activity starts with REQUEST_REGISTER so onActivityResult can close this screen
     * on success.
     */
    private void actionDone() {
        Settings settings = Settings.getInstance(this);
        settings.setName(etFirstName.getText().toString());
        settings.setSurname(etSurname.getText().toString());
        // Prefers the formatted number, such as "+12015550123", and falls back to the typed text
        // only when that string is empty.
        settings.setMobile(outPhoneNumber.length() > 0 ? outPhoneNumber : etMobile.getText().toString());//broj telefona koji je upisan u text box.

        Intent ar = new Intent(this, ActivityRegisterSecond.class);
        startActivityForResult(ar, Globals.REQUEST_REGISTER);
    }

    /**
     * The number is parsed first so its result is ready before the checks. Fields are then checked
     * in order: first name, surname, then number. Only the first failure shows a dialog and marks
     * its field; when all pass, actionDone runs.
     */
    public void onRegClick(View view) {
        // The first element of the selected row is the default region, used for numbers typed
        // without a leading "+".
        String[] spinnerItem = (String[]) spinnerPhoneNumberPrefixes.getSelectedItem();

        PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
        boolean isMobileNumberValid = false;

        try {
            // Input that starts with "+" carries its own country code, and the region argument is
            // ignored.
            Phonenumber.PhoneNumber phonenumber = phoneNumberUtil.parse(etMobile.getText().toString(), spinnerItem[0]);
            // Normalized form is E.164: "+", then the country code, then the national number with any
            // leading zero it keeps: code 1 with national number 2015550123 gives "+12015550123".
            outPhoneNumber = phoneNumberUtil.format(phonenumber, PhoneNumberUtil.PhoneNumberFormat.E164);

            // isPossibleNumber checks only the length, while isValidNumber matches the full
            // numbering pattern; both must hold.
            if (phoneNumberUtil.isPossibleNumber(phonenumber) && phoneNumberUtil.isValidNumber(phonenumber))
                isMobileNumberValid = true;

            // Retries once with the first character dropped when the first parse was not valid and
            // the text starts with 0. For example, "0612345678" is parsed again as "612345678".
            if (!isMobileNumberValid && etMobile.getText().toString().startsWith("0")) {
                phonenumber = phoneNumberUtil.parse(etMobile.getText().toString().substring(1), spinnerItem[0]);
                outPhoneNumber = phoneNumberUtil.format(phonenumber, PhoneNumberUtil.PhoneNumberFormat.E164);

                if (phoneNumberUtil.isPossibleNumber(phonenumber) && phoneNumberUtil.isValidNumber(phonenumber))
                    isMobileNumberValid = true;
            }
        } catch (NumberParseException e) {
            Log.e("ActivityRegisterFirst", "NumberParseException was thrown: " + e.toString());
        }

        if(etFirstName.getText().length() == 0){
            // Returns a flag from the dialog helper that is later handed to the field's error
            // display; the dialog is anchored to the root layout.
            boolean lowMemory = hapticDialog.showHapticDialog(getResources().getString(R.string.dialog_title), getResources().getString(R.string.dialog_register_first_name_missing), HapticDialog.HapticDialogButtonType.Close, new HapticDialog.HapticDialogResultListener() {
                @Override
                public void onButtonPressed(HapticDialog.HapticDialogResponse hapticDialogResponse, HapticDialog.HapticDialogType hapticDialogType) {}
            }, HapticDialog.HapticDialogType.DoNothing, llRegisterFirstLayout);

            // With this mode on, the field must be an EditTextError in the layout or the cast
            // throws. lowMemory from the dialog is passed on to it.
            if(AppSettings.getEnableEkstraMode()){
                EditTextError editText = (EditTextError) etFirstName;
                editText.setError(getResources().getString(R.string.dialog_register_first_name_missing), lowMemory);
            } else {
                etFirstName.setError(getResources().getString(R.string.dialog_register_first_name_missing));
            }
        }else if(etSurname.getText().length() == 0){
            boolean lowMemory = hapticDialog.showHapticDialog(getResources().getString(R.string.dialog_title), getResources().getString(R.string.dialog_register_surname_missing), HapticDialog.HapticDialogButtonType.Close, new HapticDialog.HapticDialogResultListener() {
                @Override
                public void onButtonPressed(HapticDialog.HapticDialogResponse hapticDialogResponse, HapticDialog.HapticDialogType hapticDialogType) {}
            }, HapticDialog.HapticDialogType.DoNothing, llRegisterFirstLayout);

            if(AppSettings.getEnableEkstraMode()){
                EditTextError editText = (EditTextError) etSurname;
                editText.setError(getResources().getString(R.string.dialog_register_surname_missing), lowMemory);
            } else {
                etSurname.setError(getResources().getString(R.string.dialog_register_surname_missing));
            }
        }else if(!isMobileNumberValid){
            // Cleared so a formatted value from a rejected number is not kept for a later submit.
            outPhoneNumber = "";
            boolean lowMemory = hapticDialog.showHapticDialog(getResources().getString(R.string.dialog_title), getResources().getString(R.string.dialog_register_mobile_missing), HapticDialog.HapticDialogButtonType.Close, new HapticDialog.HapticDialogResultListener() {
                @Override
                public void onButtonPressed(HapticDialog.HapticDialogResponse hapticDialogResponse, HapticDialog.HapticDialogType hapticDialogType) {}
            }, HapticDialog.HapticDialogType.DoNothing, llRegisterFirstLayout);

            if(AppSettings.getEnableEkstraMode()){
                EditTextError editText = (EditTextError) etMobile;
                editText.setError(getResources().getString(R.string.dialog_register_mobile_missing), lowMemory);
            } else {
                etMobile.setError(getResources().getString(R.string.dialog_register_mobile_missing));
            }
        }
        else {
            // Every check passed, so the data is saved and the second step starts.
            actionDone();
        }
    }

    /**
     * Layout click handler that behaves like the system back action, closing this step without a
     * result.
     */
    public void onBackClick(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
