/*
 * Runs the second registration step: it validates email and password, shows a terms dialog, and
 * after acceptance sends a Register request. The request joins name, surname and mobile that the
 * first step put in Settings with the fields on this screen. Calls go in this order: finalRegClick
 * checks fields and shows terms, then acceptTerm checks connectivity, then actionDone checks
 * permission and starts SendMessageTask on the thread pool. onResponse then maps the reply to a
 * message. On success it saves the login to Settings, sets the consent flag, returns RESULT_OK and
 * finishes. A broadcast receiver is registered in onCreate and on each actionDone call, and
 * onDestroy unregisters it once.
 */
package com.solteno;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Patterns;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solteno.activity.ActivityConnected;
import com.solteno.customui.EditTextError;
import com.solteno.dialogs.HapticDialog;
import com.solteno.dialogs.LoadingDialog;
import com.solteno.dialogs.TermsDialog;
import com.solteno.permission.Permission;
import com.solteno.requests.Register;
import com.solteno.requests.TaxiMessage;
import com.solteno.responses.RegisterResponse;
import com.solteno.responses.TaxiMessageResponse;
import com.solteno.util.AndroidId;
import com.solteno.util.AppSettings;
import com.galdavex.netcab.R;

import java.util.Locale;

public class ActivityRegisterSecond extends ActivityConnected implements TextView.OnEditorActionListener, SendMessageTask.OnTaxiServiceResponseListener {
    /**
     * One dialog helper for every validation, connectivity and server-error message on this
     * screen.
     */
    HapticDialog hapticDialog = new HapticDialog(this);
    /**
     * Shown while the request runs and hidden in onResponse.
     */
    LoadingDialog loadingDialog = new LoadingDialog(this);
    /**
     * Shown after local checks pass; onResponse hides it when the reply arrives.
     */
    TermsDialog termsDialog = new TermsDialog(this);
    /**
     * Wraps the read-phone-state check and request that actionDone does before sending.
     */
    Permission permission = new Permission(this);

    private EditText etEmail;
    private EditText etPasswordMin;
    private EditText etPasswordRepeat;
    LinearLayout llRegisterSecondLayout;

    private ClipboardManager clipboard;
    EditText currentEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_second);

        llRegisterSecondLayout = (LinearLayout) findViewById(R.id.llRegisterSecondLayout);
        ViewTreeObserver observer = llRegisterSecondLayout.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
            hideSystemUIWithDelay();
            }
        });

        etEmail = (EditText) findViewById(R.id.etEmail);
        etPasswordMin = (EditText) findViewById(R.id.etPasswordMin);
        etPasswordRepeat = (EditText) findViewById(R.id.etPasswordRepeat);
        // Only the repeat-password field gets the editor handler, and that handler never submits.
        etPasswordRepeat.setOnEditorActionListener(this);

        clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

        // Starts listening for DISPLAY_MESSAGE_ACTION broadcasts; onDestroy unregisters.
        registerReceiver(mHandleMessageReceiver, new IntentFilter(CommonUtilities.DISPLAY_MESSAGE_ACTION));
    }

    /**
     * Same two-entry Paste/Copy menu as the first step, matched later by title.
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
     * Acts on the focused field. Paste appends clipboard text and Copy copies the whole field, and
     * errors are printed but still reported as handled.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        try {
            currentEditText = (EditText)getCurrentFocus();
            if (item.getTitle() == "Paste") {
                String pasteData = currentEditText.getText().toString();
                if(clipboard.hasPrimaryClip()){
                    currentEditText.setText(pasteData + copyFromClipboard());
                }
            }else if(item.getTitle() == "Copy"){
                copyToClipboard("editText", currentEditText.getText().toString());
            }else{
                return false;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return true;
    }

    private void copyToClipboard(String label, String text) {
        ClipData clip = ClipData.newPlainText(label, text);
        clipboard.setPrimaryClip(clip);
    }

    private CharSequence copyFromClipboard() {
        ClipData.Item item = clipboard.getPrimaryClip().getItemAt(0);
        return item.coerceToText(getApplicationContext());
    }
    // end custom clipboard

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) { // metoda podučavanja kad se pritišne ENTER

        // Enter, down or up, or the Done action only hides the keyboard and is consumed.
        // Submission happens only through finalRegClick.
        if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_DONE) {
            View view = getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            return true;
        }

        // Any other action returns false so the framework can do its default, such as moving
        // focus.
        return false;
    }

    /**
     * Without the phone-state permission, this call only asks for it and sends nothing. A request
     * goes out only on a call that finds the permission already granted.
     */
    private void actionDone() {
        // Registers the same receiver again on every call, in addition to onCreate.
        registerReceiver(mHandleMessageReceiver, new IntentFilter(CommonUtilities.DISPLAY_MESSAGE_ACTION));
        
        if (!permission.checkReadPhoneStatePermission())
        {
            permission.requestPermissionReadPhoneState();
        }
        else
        {
            AndroidId androidId = new AndroidId(this);
            // The Android ID is sent in the request's imei field.
            String strAndroidID = androidId.getAndroidId();

            // Three-letter ISO 639-2 code of the device locale, for example "eng" for an English
            // locale.
            String language = Locale.getDefault().getISO3Language();	// Dohvatanje jezika
            
            SendMessageTask sendTaxiMessageTask = new SendMessageTask(this, getApplicationContext());
            
            //make register object
            Settings settings = Settings.getInstance(this);
            // Name, surname and phone come from Settings, which the first step filled; the device
            // token is sent empty and the type as "android".
            Register register = new Register();
            register
            .setName(settings.getName())
            .setSurname(settings.getSurname())
            .setPhone(settings.getMobile())
            .setEmail(etEmail.getText().toString())
            .setPassword(etPasswordMin.getText().toString())
            .setDeviceToken("")
            .setDeviceType("android")
            .setImei(strAndroidID)
            .setIso3Language(language);

            //send register object
            loadingDialog.showLoading("", llRegisterSecondLayout);
            // The thread-pool executor lets this task run alongside other AsyncTasks instead of
            // waiting in the default serial queue.
            sendTaxiMessageTask
            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, register);
        }
    }
    
    /**
     * Called with the request that was sent and its reply. Both dialogs are hidden first, whatever
     * the outcome. A RegisterResponse with response code 0 is read by its register status: 0
     * success, 1 validation failed, 2 email taken, anything else connectivity. Any other reply
     * gives the connectivity message for code 1 and the generic error otherwise.
     */
    @Override
    public void onResponse(TaxiMessage request, TaxiMessageResponse response)
    {
        if (loadingDialog != null)
            loadingDialog.hideLoading();
        if(termsDialog != null)
            termsDialog.hideTermsDialog();

        boolean isRegisterSuccess = false;
        String message = null;

        if (response instanceof RegisterResponse && response.getResponse() == 0)
        {
            RegisterResponse registerResponse = (RegisterResponse)response;

            if (registerResponse.getRegisterStatus() == 0)
            {	// response status"0" - Account created
                // The saved email and password come from the request that was sent, cast back to
                // Register.
                Register register = (Register)request; //password needed.
                
                Settings settingsLogin = Settings.getInstance(this);
                settingsLogin.setEmail(register.getEmail());
                settingsLogin.setPassword(register.getPassword());

                message = getResources().getString(R.string.dialog_account_created_message);
                isRegisterSuccess = true;
            }
            else if (registerResponse.getRegisterStatus() == 1)
            {	// response status"1" - Validation failed
                message = getResources().getString(R.string.dialog_account_validation_failed_message);
            }
            else if (registerResponse.getRegisterStatus() == 2)
            {	// response status"2" - User with email already exist
                message = getResources().getString(R.string.dialog_account_user_exist_message);
            } else {
                message = getResources().getString(R.string.dialog_connectivity_error);
            }
        }
        else
        {
            // Reached for a non-register reply or for a nonzero response code.
            if (response.getResponse() == 1)
                message = getResources().getString(R.string.dialog_connectivity_error);
            else
                message = getResources().getString(R.string.dialog_error_message);
        }

        // On failure the screen stays open with the filled fields, so the user can correct them
        // and retry.
        if(!isRegisterSuccess){
            String textTitle = getResources().getString(R.string.dialog_title);
            hapticDialog.showHapticDialog(textTitle, message, HapticDialog.HapticDialogButtonType.Close, new HapticDialog.HapticDialogResultListener() {
                @Override
                public void onButtonPressed(HapticDialog.HapticDialogResponse hapticDialogResponse, HapticDialog.HapticDialogType hapticDialogType) {}
            }, HapticDialog.HapticDialogType.DoNothing, llRegisterSecondLayout);
        } else {
            // ActivityRegisterFirst sees RESULT_OK for REQUEST_REGISTER and finishes as well.
            setResult(RESULT_OK);
            SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("GDPR", MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if(editor != null) {
                // Stops the first step's consent dialog from showing again on later launches.
                editor.putBoolean("neverShowAgain", true);
                editor.apply();
            }
            
            finish();
        }
    }

    /**
     * Checks run in order: email empty, email pattern, password empty, password shorter than 6,
     * then repeat mismatch. Only the first failure shows a dialog and marks its field. For
     * example, "abc12" has length 5 and is rejected as too short, while "abc123" passes. When all
     * pass, only the terms dialog opens; nothing is sent yet.
     */
    public void finalRegClick(View view) {
        if(etEmail.getText().length() == 0){
            boolean lowMemory = hapticDialog.showHapticDialog(getResources().getString(R.string.dialog_title), getResources().getString(R.string.dialog_register_wrong_email), HapticDialog.HapticDialogButtonType.Close, new HapticDialog.HapticDialogResultListener() {
                @Override
                public void onButtonPressed(HapticDialog.HapticDialogResponse hapticDialogResponse, HapticDialog.HapticDialogType hapticDialogType) {}
            }, HapticDialog.HapticDialogType.DoNothing, llRegisterSecondLayout);

            if(AppSettings.getEnableEkstraMode()){
                EditTextError editText = (EditTextError) etEmail;
                editText.setError(getResources().getString(R.string.dialog_register_wrong_email), lowMemory);
            } else {
                etEmail.setError(getResources().getString(R.string.dialog_register_wrong_email));
            }
        }else if(!Patterns.EMAIL_ADDRESS.matcher(etEmail.getText()).matches()){
            boolean lowMemory = hapticDialog.showHapticDialog(getResources().getString(R.string.dialog_title), getResources().getString(R.string.dialog_register_wrong_email), HapticDialog.HapticDialogButtonType.Close, new HapticDialog.HapticDialogResultListener() {
                @Override
                public void onButtonPressed(HapticDialog.HapticDialogResponse hapticDialogResponse, HapticDialog.HapticDialogType hapticDialogType) {}
            }, HapticDialog.HapticDialogType.DoNothing, llRegisterSecondLayout);

            if(AppSettings.getEnableEkstraMode()){
                EditTextError editText = (EditTextError) etEmail;
                editText.setError(getResources().getString(R.string.dialog_register_wrong_email), lowMemory);
            } else {
                etEmail.setError(getResources().getString(R.string.dialog_register_wrong_email));
            }
        }else if(etPasswordMin.getText().length() == 0){
            boolean lowMemory = hapticDialog.showHapticDialog(getResources().getString(R.string.dialog_title), getResources().getString(R.string.dialog_register_wrong_password), HapticDialog.HapticDialogButtonType.Close, new HapticDialog.HapticDialogResultListener() {
                @Override
                public void onButtonPressed(HapticDialog.HapticDialogResponse hapticDialogResponse, HapticDialog.HapticDialogType hapticDialogType) {}
            }, HapticDialog.HapticDialogType.DoNothing, llRegisterSecondLayout);

            if(AppSettings.getEnableEkstraMode()){
                EditTextError editText = (EditTextError) etPasswordMin;
                editText.setError(getResources().getString(R.string.dialog_register_wrong_password), lowMemory);
            } else {
                etPasswordMin.setError(getResources().getString(R.string.dialog_register_wrong_password));
            }
        }else if(etPasswordMin.getText().length() < 6){
            boolean lowMemory = hapticDialog.showHapticDialog(getResources().getString(R.string.dialog_title), getResources().getString(R.string.dialog_register_password_too_short), HapticDialog.HapticDialogButtonType.Close, new HapticDialog.HapticDialogResultListener() {
                @Override
                public void onButtonPressed(HapticDialog.HapticDialogResponse hapticDialogResponse, HapticDialog.HapticDialogType hapticDialogType) {}
            }, HapticDialog.HapticDialogType.DoNothing, llRegisterSecondLayout);

            if(AppSettings.getEnableEkstraMode()){
                EditTextError editText = (EditTextError) etPasswordMin;
                editText.setError(getResources().getString(R.string.dialog_register_password_too_short), lowMemory);
            } else {
                etPasswordMin.setError(getResources().getString(R.string.dialog_register_password_too_short));
            }
        }else if(!etPasswordMin.getText().toString().equals(etPasswordRepeat.getText().toString()) || etPasswordMin.getText().length() == 0){
            boolean lowMemory = hapticDialog.showHapticDialog(getResources().getString(R.string.dialog_title), getResources().getString(R.string.dialog_register_password_mismatch), HapticDialog.HapticDialogButtonType.Close, new HapticDialog.HapticDialogResultListener() {
                @Override
                public void onButtonPressed(HapticDialog.HapticDialogResponse hapticDialogResponse, HapticDialog.HapticDialogType hapticDialogType) {}
            }, HapticDialog.HapticDialogType.DoNothing, llRegisterSecondLayout);

            if(AppSettings.getEnableEkstraMode()){
                EditTextError editText = (EditTextError) etPasswordRepeat;
                editText.setError(getResources().getString(R.string.dialog_register_password_mismatch), lowMemory);
            } else {
                etPasswordRepeat.setError(getResources().getString(R.string.dialog_register_password_mismatch));
            }
        }
        else {
            // Registration continues only when acceptTerm is called.
            termsDialog.showTermsDialog(llRegisterSecondLayout);
        }
    }

    /**
     * Checks connectivity at the moment of the tap. Offline, it shows an alert and sends nothing,
     * and the user can tap again.
     */
    public void acceptTerm(View view)
    {
        if (new ConnectionDetector(getApplicationContext()).isConnectingToInternet())
        {
            actionDone();
        }
        else
        {
            showAlertDialog("No Internet Connection", "You don't have internet connection.");
        }
    }

    /**
     * Layout click handler that closes this step like the system back action, without setting a
     * result.
     */
    public void onBClick(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Shows a close-only message anchored to the root layout, with a listener that does nothing.
     */
    public void showAlertDialog(String title, String message) {
        hapticDialog.showHapticDialog(title, message, HapticDialog.HapticDialogButtonType.Close, new HapticDialog.HapticDialogResultListener() {
            @Override
            public void onButtonPressed(HapticDialog.HapticDialogResponse hapticDialogResponse, HapticDialog.HapticDialogType hapticDialogType) {}
        }, HapticDialog.HapticDialogType.DoNothing, llRegisterSecondLayout);
    }

    /**
     * unregisterReceiver throws when the receiver is not registered; that exception is caught and
     * printed so destruction still completes.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            unregisterReceiver(mHandleMessageReceiver);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Each DISPLAY_MESSAGE_ACTION broadcast acquires the WakeLocker lock and releases it right
     * away; the intent's contents are not read.
     */
    private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            WakeLocker.acquire(ActivityRegisterSecond.this);
            WakeLocker.release();
        }
    };
}
