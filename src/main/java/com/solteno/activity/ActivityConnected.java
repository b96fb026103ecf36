/*
 * Base screen for the app's activities: it keeps the system bars hidden, watches network and
 * location state, and offers copy and paste through a contextual action bar. onCreate reads the
 * starting state. onResume registers two broadcast receivers and onPause removes them. Each
 * broadcast re-reads the state and hands it to an update method, which acts only when the value
 * differs from the stored field. A change shows or hides a covering loading message, and
 * subclasses may override these methods.
 */
package com.solteno.activity;

import android.app.ActionBar;
import android.app.ActivityOptions;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.solteno.dialogs.LoadingDialog;
import com.solteno.model.Model;
import com.solteno.permission.Permission;
import com.solteno.util.AppSettings;
import com.galdavex.netcab.R;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public abstract class ActivityConnected extends FragmentActivity implements ActionMode.Callback {

    /**
     * Both start true and are replaced in onCreate by real readings; the update methods compare
     * each new reading against them.
     */
    protected boolean mLocationEnabled = true;
    protected boolean mConnected = true;

    private View mDecorView;
    private boolean isHidingSystemUI;
    /**
     * Static, so one value is shared by every instance of every subclass; updateHideUiOptions
     * overwrites it before each use, so it follows the current navigation bar setting.
     */
    static int hideUiOptions = 1798;

    LoadingDialog loadingDialog = new LoadingDialog(this);

    /**
     * The intent's extras are ignored: each broadcast triggers a fresh read of the active network.
     */
    private final BroadcastReceiver mNetworkStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

           ActivityConnected.this.onConnectivityUpdated(checkNetworkConnection());
        }
    };

    private final BroadcastReceiver mLocationStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            ActivityConnected.this.onLocationStateUpdated(checkLocationState());
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/Quicksand-Medium.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build());

        // Must be assigned before hideSystemUI, which calls setSystemUiVisibility on it; the
        // resume callbacks rely on it as well.
        mDecorView = getWindow().getDecorView();
        hideSystemUI();

        ActionBar ab = getActionBar();
        if (ab != null)
            ab.hide();

        // Reading the state here means a broadcast after registration counts as a change only if
        // the state really moved since creation.
        mLocationEnabled = checkLocationState();
        mConnected = checkNetworkConnection();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        hideSystemUI();
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();

        hideSystemUI();
    }

    private void hideSystemUI() {

        // Set the IMMERSIVE flag.
        // Set the content to appear under the system bars so that the content
        // doesn't resize when the system bars hide and show.
        updateHideUiOptions();

        // The immersive flag exists only from API 19; older devices get just the preset flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            hideUiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE;
        }

        mDecorView.setSystemUiVisibility(hideUiOptions);
    }

    private void showSystemUI() {
        // Uses a fixed flag set rather than hideUiOptions, so the navigation bar setting is not
        // consulted here.
        mDecorView.setSystemUiVisibility(1792);
    }

    /**
     * Chooses between two preset flag sets, depending on whether the navigation bar setting is on.
     */
    private void updateHideUiOptions() {
        boolean navigationBar = AppSettings.getShowNavigationBar();

        if (!navigationBar) {
            hideUiOptions = 1798;
        } else {
            hideUiOptions = 1284;
        }
    }

    /**
     * Only one delayed hide can be pending. Calls during the 5000 ms wait are dropped, and the
     * flag clears only after the hide runs, so three calls within two seconds give one hide.
     */
    public void hideSystemUIWithDelay() {
        if (!isHidingSystemUI) {
            isHidingSystemUI = true;
            // A no-argument Handler binds to the calling thread's Looper, so this must be called
            // from a thread that has one, such as the UI thread, where the Runnable then runs.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideSystemUI();
                    isHidingSystemUI = false;
                }
            }, 5000);
        }
    }

    @Override
    protected void onPause() {
        // Matches the two registrations in onResume; unregistering a receiver that is not
        // registered throws, so the pair must stay in step.
        unregisterReceiver(mNetworkStateReceiver);
        unregisterReceiver(mLocationStateReceiver);
        super.onPause();
    }

    @Override
    protected void onDestroy() {

        Model.saveModelState(this.getApplicationContext());
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        IntentFilter networkIntentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mNetworkStateReceiver, networkIntentFilter);

        final IntentFilter locationIntentFilter = new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION);
        registerReceiver(mLocationStateReceiver, locationIntentFilter);
        super.onResume();
    }

    /**
     * Counts as connected only when an active network is both connected and available; no
     * connectivity service or no active network gives false.
     */
    private boolean checkNetworkConnection() {
        boolean connected = false;
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null)
            return false;

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        connected = activeNetwork != null &&
                activeNetwork.isConnected() &&
                activeNetwork.isAvailable();

        return connected;
    }

    /**
     * Location counts as on when either the GPS or the network provider is enabled; a missing
     * location service gives false.
     */
    private boolean checkLocationState() {
        boolean locationEnabled = false;

        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (lm == null)
            return locationEnabled;

        locationEnabled = lm.isProviderEnabled( LocationManager.GPS_PROVIDER ) ||
                lm.isProviderEnabled( LocationManager.NETWORK_PROVIDER );

        return locationEnabled;
    }

    protected void onLocationStateUpdated(boolean locationEnabled) {
        // Only a real change is passed on, and the field is updated first so the change method
        // sees the new value.
        if (locationEnabled != mLocationEnabled)
        {
            mLocationEnabled = locationEnabled;
            onLocationStateChanged(locationEnabled);
        }
    }

    protected void onLocationStateChanged(boolean locationEnabled) {

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        ft.addToBackStack(null);
        ft.commit();


        // The GPS message needs location off and fine location permission granted; else the
        // connection message shows while mConnected is false; else the message is hidden. So
        // location off without permission and a live network hides it.
        if(!locationEnabled && new Permission(getApplicationContext()).checkFineLocationPermission()){

            loadingDialog.showLoading("GPS disabled", null);
        }else if (!mConnected){
            // The connection is still lost, so the screen stays covered with its message.
            loadingDialog.showLoading("Connection disabled", null);
        }else if (loadingDialog != null){
            loadingDialog.hideLoading();
        }

    }

    protected void onConnectivityUpdated(boolean connected) {
        if (connected != mConnected)
        {
            mConnected = connected;
            onConnectivityChanged(connected);
        }
    }

    protected void onConnectivityChanged(boolean connected) {

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        ft.addToBackStack(null);
        ft.commit();


        // Only connectivity is read here: when the network returns, the message is hidden whatever
        // the location state.
        if(!connected){
            loadingDialog.showLoading("Connection disabled", null);
        }else if (loadingDialog != null){
            loadingDialog.hideLoading();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // attachBaseContext runs before onCreate, so the setting decides before any view exists
        // whether fonts come through the Calligraphy wrapper.
        if (AppSettings.getEnableEkstraMode()) {
            super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
        } else {
            super.attachBaseContext(newBase);
        }
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        MenuInflater menuInflater = mode.getMenuInflater();
        menuInflater.inflate(R.menu.menu, menu);

        MenuItem itemPaste = menu.findItem(R.id.action_paste);

        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // Paste is enabled only when the clipboard holds a primary clip; returning true lets the
        // action mode start.
        if (clipboardManager != null && clipboardManager.hasPrimaryClip()) {
            itemPaste.setEnabled(true);
        } else {
            itemPaste.setEnabled(false);
        }
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // Copy and paste close the mode and report the click handled; any other item returns
        // false.
        switch (item.getItemId()) {
            case R.id.action_copy:
                copyText();
                mode.finish(); // Action picked, so close the CAB
                return true;
            case R.id.action_paste:
                pasteText();
                mode.finish(); // Action picked, so close the CAB
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // This is called if the user explicitly closed the action mode
    }

    /**
     * Copies the selected part of the focused view, which must be a TextView, under the label
     * copiedTextView.
     */
    private void copyText() {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        TextView textView = (TextView) getCurrentFocus();
        if (textView != null) {
            // A selection made right to left starts after its end.
            int start = textView.getSelectionStart(), end = textView.getSelectionEnd();
            // For start 7 and end 3 this copies characters 3 to 6; equal ends copy an empty text.
            CharSequence copiedText = textView.getText().subSequence(Math.min(start, end), Math.max(start, end));
            ClipData clip = ClipData.newPlainText("copiedTextView", copiedText);
            if (clipboard != null) {
                clipboard.setPrimaryClip(clip);
            }
        }
    }

    /**
     * Replaces the whole text of the focused EditText with the first clip item's text instead of
     * inserting at the cursor.
     */
    private void pasteText() {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        if (clipboard != null && clipboard.hasPrimaryClip()) {
            ClipData.Item pasteItem = clipboard.getPrimaryClip().getItemAt(0);
            CharSequence pastedText = pasteItem.getText();
            EditText editText = (EditText) getCurrentFocus();
            if (editText != null) {
                editText.setText(pastedText);
            }
        }
    }

    @Override
    public void startActivityForResult(Intent i, int requestCode) {
        // From API 21 the new activity starts with a scene transition bundle; subclass calls, such
        // as the payment screen's card settings request, come through here too.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ActivityCompat.startActivityForResult(this, i, requestCode, ActivityOptions.makeSceneTransitionAnimation(this).toBundle());
        } else {
            super.startActivityForResult(i, requestCode);
        }
    }
}
