/*
 * Runs the login screen. It prefills email and password from `Settings`, checks the input,
 * network, GPS and phone-state permission, then sends a `Login` request through `SendMessageTask`.
 * The reply comes back in `onResponse`, which stores the profile and picks the next screen from
 * stored unregister state, or shows an error dialog. Most outcomes hand an intent back with
 * `setResult` and `finish`; a few start `MainActivity` directly. `loginVerified` and the
 * `email`/`password` fields are shared between the click handler, `onResponse` and dialog
 * listeners that run later.
 */
package com.solteno;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Patterns;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.solteno.activity.ActivityConnected;
import com.solteno.activity.ForgotActivity;
import com.solteno.activity.ResendValidationActivity;
import com.solteno.customui.EditTextError;
import com.solteno.dialogs.HapticDialog;
import com.solteno.dialogs.HapticDialog.HapticDialogButtonType;
import com.solteno.dialogs.HapticDialog.HapticDialogResponse;
import com.solteno.dialogs.HapticDialog.HapticDialogType;
import com.solteno.dialogs.LoadingDialog;
import com.solteno.permission.Permission;
import com.solteno.requests.Login;
import com.solteno.requests.TaxiMessage;
import com.solteno.responses.LoginResponse;
import com.solteno.responses.TaxiMessageResponse;
import com.solteno.util.AndroidId;
import com.solteno.util.AppSettings;
import com.galdavex.netcab.R;

/**
 * Acts as the `SendMessageTask` response listener: `onLoginClick` passes `this` to each task, and
 * the task reports the server reply through `onResponse`.
 */
public class ActivityLogin extends ActivityConnected implements SendMessageTask.OnTaxiServiceResponseListener {
	
	private EditText mEmail;
	private EditText mPassword;
	/**
	 * Set from the text fields on each login click; the GPS dialog listeners read these fields
	 * when a button is pressed, not the values at the time the dialog opened.
	 */
	private String password;
	private String email;
    
    /**
     * These helpers are built with `this` when the activity object is created and are reused by
     * every flow. The loading dialog is shown before each request and hidden at the top of
     * `onResponse`.
     */
    HapticDialog hapticDialog = new HapticDialog(this);
    LoadingDialog loadingDialog = new LoadingDialog(this);
    Permission permission = new Permission(this);
    private RelativeLayout rlLoginLayout;
    
    private ClipboardManager clipboard;
    
    Context context;
    
    /**
     * Reset to true at the start of each `onResponse` and set false only for login status 2.
     * Dialog listeners read it when their button is pressed.
     */
    boolean loginVerified = true;
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
				
		context = getApplicationContext();
		rlLoginLayout = (RelativeLayout)findViewById(R.id.rlLoginLayout);
		// Runs on every layout pass of the root layout, for example when the soft keyboard changes
		// its size, so the system UI is hidden again each time.
		rlLoginLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				hideSystemUIWithDelay();
			}
		});
		
		// Skips login and opens `MainActivity` as logged out. `finish()` does not return, so the
		// rest of `onCreate` still runs and fills the views before the activity closes.
		if (AppSettings.getShowDriverId()) {
			Intent newIntent = new Intent(this, MainActivity.class);
			newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			newIntent.putExtra("loginactive", false);
			startActivity(newIntent);
			finish();
		}
		
		// Paired with `unregisterReceiver` in `onDestroy`.
		registerReceiver(mHandleMessageReceiver, new IntentFilter(
                CommonUtilities.DISPLAY_MESSAGE_ACTION));
		
		final LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Only a warning: Yes opens location settings, and No leaves the user on this screen with
		// nothing sent.
		if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			hapticDialog.showHapticDialog(getResources().getString(R.string.dialog_title), 
					getResources().getString(R.string.gps_disabled_alert_message),
					HapticDialogButtonType.YesNo,
					new HapticDialog.HapticDialogResultListener() {
						@Override
						public void onButtonPressed(HapticDialogResponse response, HapticDialogType hapticDialogType) {
							if (response == HapticDialogResponse.Yes) {
								Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
								startActivity(intent);								
							}							
						}
					}, HapticDialogType.DoNothing,rlLoginLayout);
		}
		
		final Settings sett = Settings.getInstance(this);
		mEmail = (EditText)findViewById(R.id.etEmail);
		mPassword = (EditText)findViewById(R.id.etPassword);
		
		clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
		
		mEmail.setText(sett.getEmail());
		// Puts the cursor after the prefilled email so typing continues at the end.
		mEmail.setSelection(sett.getEmail().length());
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// The stored password is prefilled unless the starting intent carries `resetpwd` equal to
		// "true". For example, coming back from a password reset with `resetpwd` "true" leaves the
		// field empty, while any other value or no extras restores the saved password.
		if (extras == null)
		{
			mPassword.setText(sett.getPassword());
		}
		else
		{
			String pwd =extras.getString("resetpwd");
			if (pwd != null && pwd.equals("true"))
			{
				mPassword.setText("");
			}
			else
			{
				mPassword.setText(sett.getPassword());
			}
		}	
		
		
	}

	/**
	 * Both items use the clicked view's id, so `onContextItemSelected` tells them apart only by
	 * title. `clear()` after `super` drops any items added by the superclass.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle("Edit Text");
		menu.clear();
		menu.add(Menu.NONE, v.getId(), 0, "Paste");
		menu.add(Menu.NONE, v.getId(), 0, "Copy");
	}
	
	EditText currentEditText;
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		try
		{
			// Uses the focused view rather than the view the menu was opened for. If focus is not
			// an `EditText`, the cast throws, the catch prints it, and the method still returns
			// true.
			currentEditText = (EditText)getCurrentFocus();
			if (item.getTitle() == "Paste") {
				String currentTextString = currentEditText.getText().toString();
				if (clipboard.hasPrimaryClip()) {
					// Appends the clip to the end of the current text, not at the cursor: "ab"
					// with clipboard "cd" becomes "abcd".
					currentEditText.setText(String.format("%s%s", currentTextString, copyFromClipboard()));
				}
			} else if (item.getTitle() == "Copy") {
				copyToClipboard("editText", currentEditText.getText().toString());
			} else {
				return false;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return true;
	}
	
	private void copyToClipboard(String label, String text) {
		ClipData clip = ClipData.newPlainText(label, text);
		clipboard.setPrimaryClip(clip);
	}
	
	/**
	 * Expects a primary clip to exist (checked by the caller) and reads only its first item.
	 * `coerceToText` turns non-text items such as URIs or intents into text.
	 */
	private CharSequence copyFromClipboard() {
		ClipData.Item item = clipboard.getPrimaryClip().getItemAt(0);
		return item.coerceToText(getApplicationContext());
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		checkPlayServices();
		
		Settings sett = Settings.getInstance(this);
		// Refills the fields from `Settings` each time the screen resumes, replacing what the user
		// typed before leaving, as long as a stored email exists. The `resetpwd` rule from
		// `onCreate` is applied again so a reset password stays empty.
		if (sett.getEmail().equals("") == false) {
			mEmail.setText(sett.getEmail());
			if (!"true".equals(getIntent().getStringExtra("resetpwd")))
				mPassword.setText(sett.getPassword());
		}
	}
	
	/**
	 * Checks run in order: email pattern, non-empty password, then internet. The first failure
	 * stops the method, with a field error or an alert.
	 */
	public void onLoginClick(View v) {
		email = mEmail.getText().toString();
		password = mPassword.getText().toString();
		
		if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
			mEmail.setError(getResources().getString(R.string.dialog_register_wrong_email));
			return;
		}
		
		// Only an empty password is rejected; a password of spaces passes.
		if(password.length() <= 0) {
			mPassword.setError(getResources().getString(R.string.dialog_register_wrong_password));
			return;
		}
		
		ConnectionDetector connectionDetector = new ConnectionDetector(getApplicationContext());
		Boolean internetDetected = connectionDetector.isConnectingToInternet();
		
		if (internetDetected == true) {
			final LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			// `requestPermissionReadPhoneState` returns before the user answers, so the method
			// goes on to the second block below, which checks the permission again.
			if (!permission.checkReadPhoneStatePermission()) {
				permission.requestPermissionReadPhoneState();				
			} else {
				// The value from `AndroidId` is what gets sent as the request's IMEI.
				final AndroidId androidId = new AndroidId(this); 
				final String IMEINumber = androidId.getAndroidId();
				
				registerReceiver(mHandleMessageReceiver, new IntentFilter(
		                CommonUtilities.DISPLAY_MESSAGE_ACTION));
				
				final SendMessageTask task = new SendMessageTask(this, this.getApplicationContext());
				final Settings sett = Settings.getInstance(this);
				
				// Email and password are stored before the request goes out, so they are kept even
				// if the login then fails.
				sett.setEmail(mEmail.getText().toString());
				sett.setPassword(mPassword.getText().toString());
				
						// With GPS off the user chooses: Yes only opens location settings and
						// sends nothing, while No sends the same login anyway. The task is
						// captured by the listener and run at most once from here.
						if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
							// showing loading progress dialog before server request
							loadingDialog.showLoading("", rlLoginLayout);
							
							// `THREAD_POOL_EXECUTOR` lets this request run alongside other
							// AsyncTasks instead of queueing behind them on the default serial
							// executor.
							task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Login().setEmail(this.email).setPassword(this.password).setImei(IMEINumber).setDeviceType("android"));
						} else {
							hapticDialog.showHapticDialog(getResources().getString(R.string.dialog_title), 
									getResources().getString(R.string.gps_disabled_alert_message),
									HapticDialogButtonType.YesNo,
									new HapticDialog.HapticDialogResultListener() {
										@Override
										public void onButtonPressed(HapticDialogResponse response, HapticDialogType hapticDialogType) {
											if (response == HapticDialogResponse.Yes) {
												Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
												startActivity(intent);
											} else if (response == HapticDialogResponse.No) {
												loadingDialog.showLoading("", rlLoginLayout);
												
												task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Login().setEmail(email).setPassword(password).setImei(IMEINumber).setDeviceType("android"));
											}
										}
									}, HapticDialogType.DoNothing,rlLoginLayout);
							
						}
				
				
			}
			
			// without the phone state permission the login is sent with an empty IMEI
			if (!permission.checkReadPhoneStatePermission()) {
				// Register custom Broadcast receiver to show messages on activity
				registerReceiver(mHandleMessageReceiver, new IntentFilter(
		                CommonUtilities.DISPLAY_MESSAGE_ACTION));
				
				final SendMessageTask task = new SendMessageTask(this, this.getApplicationContext());
				final Settings sett = Settings.getInstance(this);
				
				sett.setEmail(mEmail.getText().toString());
				sett.setPassword(mPassword.getText().toString());
				
						if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
							// showing loading progress dialog before server request
							loadingDialog.showLoading("", rlLoginLayout);
							// Same request as the permitted branch, except that the IMEI is an
							// empty string.
							task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Login().setEmail(this.email).setPassword(this.password).setImei("").setDeviceType("android"));
						} else {
							hapticDialog.showHapticDialog(getResources().getString(R.string.dialog_title), 
									getResources().getString(R.string.gps_disabled_alert_message),
									HapticDialogButtonType.YesNo,
									new HapticDialog.HapticDialogResultListener() {
										@Override
										public void onButtonPressed(HapticDialogResponse response, HapticDialogType hapticDialogType) {
											if (response == HapticDialogResponse.Yes) {
												Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
												startActivity(intent);
											} else if (response == HapticDialog.HapticDialogResponse.No) {
												loadingDialog.showLoading("", rlLoginLayout);
												task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Login().setEmail(email).setPassword(password).setImei("").setDeviceType("android"));
											}
										}
									}, HapticDialogType.DoNothing,rlLoginLayout);
						}
			}
			
		} else {
			// Reached only when `ConnectionDetector` reports no connection; nothing is stored or
			// sent.
			showAlertDialog("No Internet Connection", "You don't have internet connection.");
		}
	}
	
	/**
	 * The registration result returns to `onActivityResult`, which only calls `super`.
	 */
	public void onRegisterClick(View v) {
		ConnectionDetector connectionDetector = new ConnectionDetector(getApplicationContext());
		Boolean internetDetected = connectionDetector.isConnectingToInternet();
		
		if (internetDetected == true) {
			Intent intent = new Intent(this, ActivityRegisterFirst.class);
			startActivityForResult(intent, Globals.REQUEST_REGISTER);
		} else {
			showAlertDialog("No Internet Connection", "You don't have internet connection.");
		}
	}

    /**
     * Tells the caller to continue unregistered. `setResult` only hands this intent back;
     * `MainActivity` is not started here, so the class and flag matter only if the caller uses
     * them. With GPS off, Yes opens settings and stays, while No returns the same result.
     */
    public void onRegisterLeater(View v) {

		ConnectionDetector connectionDetector = new ConnectionDetector(
				getApplicationContext());
		Boolean internetDetected = connectionDetector
				.isConnectingToInternet();

		if (internetDetected == true) {
			final LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

				Intent intent = new Intent(this, MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    		intent.putExtra(Globals.EXTRA_CONNECTION_STATE, Globals.REGISTER_LATER);
	    		setResult(RESULT_OK,  intent);
	    		finish();

			} else {
				hapticDialog.showHapticDialog(getResources().getString(R.string.dialog_title),
						getResources().getString(R.string.gps_disabled_alert_message),
						HapticDialogButtonType.YesNo,
						new HapticDialog.HapticDialogResultListener() {
							@Override
							public void onButtonPressed(HapticDialogResponse response, HapticDialogType hapticDialogType) {
								if (response == HapticDialogResponse.Yes) {
									Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
									startActivity(intent);
								} else if (response == HapticDialog.HapticDialogResponse.No) {
									Intent intent = new Intent(ActivityLogin.this, MainActivity.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									intent.putExtra(Globals.EXTRA_CONNECTION_STATE, Globals.REGISTER_LATER);
					        		ActivityLogin.this.setResult(RESULT_OK,  intent);
									finish();
								}
							}
						}, HapticDialogType.DoNothing, rlLoginLayout);
			}
		} else {
			showAlertDialog("No Internet Connection",
					"You don't have internet connection.");
		}


	}

	/**
	 * The outcome depends first on the response code, then on the login status. Code 0 with a
	 * `LoginResponse` reads the status; code 1 means a connectivity error; anything else,
	 * including code 0 that is not a `LoginResponse`, gets the generic error. Status 0 navigates
	 * and returns early. Statuses 2 and 3 and any other status fall through to the error dialog.
	 */
	@Override
	public void onResponse(TaxiMessage request, TaxiMessageResponse response) {
		if (loadingDialog != null)
		{
			loadingDialog.hideLoading();	
		}			
		String message = "";
		boolean forEditText = false;
		loginVerified = true;
		if (response instanceof LoginResponse && response.getResponse() == 0) {
			LoginResponse loginResponse = (LoginResponse) response;
			
			if (loginResponse.getLoginStatus() == 0) {
				
				// The profile and the logged-in flag are saved before any navigation, so they are
				// stored whichever screen follows.
				final Settings sett = Settings.getInstance(this);	
				
				sett.setName(loginResponse.getName());
				sett.setSurname(loginResponse.getLastname());
				sett.setMobile(loginResponse.getPhone());
				sett.setEkstraIdAppUser(loginResponse.getIdAppUser());
				sett.setLoginActive(true);
				// Chooses the next screen. If status is "true" and the run flag is set: devicebook
				// "2" shows a confirm dialog and then returns `MainActivity`, otherwise
				// `BookingOverview`. If status is "true" and the flag is not set: devicebook "2"
				// returns `MainActivity` at once, otherwise `BookingOverview`. If status is
				// anything else, `MainActivity` is used.
				UnregisterSettings unsett = UnregisterSettings.getInstance(this);
				String status = unsett.getStatus();
				Boolean fromRunResp = unsett.getV();
				String isDeviceBooking  = unsett.getDevicebook();
				
				if (status.equals("true"))
				{
					if (fromRunResp)
					{
						// Clears the run flag as soon as it is read, so the next login takes the
						// branch without the flag.
						unsett.setV(false);
						if (isDeviceBooking.equals("2"))
						{
							hapticDialog.showHapticDialog(getResources().getString(R.string.bookrun),
									getResources().getString(R.string.notrrun), HapticDialogButtonType.Confirm, 
									new HapticDialog.HapticDialogResultListener() {
										
										@Override
										public void onButtonPressed(HapticDialogResponse response,
												HapticDialogType hapticDialogType) {
											// Checked when the button is pressed; it is true after
											// this status-0 reply unless a later reply with status
											// 2 has cleared it.
											if (loginVerified == true) {
												Intent intent = new Intent(ActivityLogin.this, MainActivity.class);
												intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
												intent.putExtra("loginactive", true);
												intent.putExtra(Globals.EXTRA_CONNECTION_STATE, Globals.REGISTERED);
												ActivityLogin.this.setResult(RESULT_OK,  intent);
												finish();
											}
										}
									}, HapticDialogType.DoNothing, rlLoginLayout);
						}
						else
						{
							Intent intent = new Intent(this, BookingOverview.class);
							intent.putExtra("loginactive", true);
							intent.putExtra("maintosearch", true);
			    			setResult(RESULT_OK,  intent);
			    			finish();
						}
					}
					else
					{
						if (isDeviceBooking.equals("2"))
						{
							Intent intent = new Intent(this, MainActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.putExtra("loginactive", true);
							intent.putExtra(Globals.EXTRA_CONNECTION_STATE, Globals.REGISTERED);
							ActivityLogin.this.setResult(RESULT_OK,  intent);
							finish();
						}
						else
						{
							Intent intent = new Intent(this, BookingOverview.class);
							intent.putExtra("loginactive", true);
							intent.putExtra("maintosearch", true);
			    			setResult(RESULT_OK,  intent);
			    			finish();
						}
					}
				}
				else
				{
		    		Intent intent = new Intent(this, MainActivity.class);
		    		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    		intent.putExtra("loginactive", true);
		    		intent.putExtra(Globals.EXTRA_CONNECTION_STATE, Globals.REGISTERED);
		    		
		    		// In Zandra mode `MainActivity` is started directly; otherwise it goes back to
		    		// the caller as the result. The activity finishes in both cases.
		    		if (AppSettings.getEnableZandraMode() == true) {
		    			startActivity(intent);
		    		} else {
		        		ActivityLogin.this.setResult(RESULT_OK,  intent);
		    		}    		
		    		
		    		finish();
				}
				
				// Keeps a successful login from reaching the error dialog below.
				return;
			} else if (loginResponse.getLoginStatus() == 2) {
				message = getResources().getString(R.string.dialog_login_not_verified);
				// Makes the confirm button of the error dialog open `MainActivity` as
				// `NOT_VERIFIED`. In Zandra mode that listener does nothing, so the dialog simply
				// closes.
				loginVerified = false;
			} else if (loginResponse.getLoginStatus() == 3) {
				message = getResources().getString(R.string.dialog_invalid_login);
			} else {
				message = getResources().getString(R.string.dialog_login_failed);
				// Only the catch-all status also marks the email field with the message.
				forEditText = true;
			}
		} else if (response.getResponse() == 1) {
			message = getResources().getString(R.string.dialog_connectivity_error);
		} else {
			message = getResources().getString(R.string.dialog_error_message);
		}
		
		// The boolean returned by `showHapticDialog` is kept only to pass on to
		// `EditTextError.setError` below.
		boolean lowMemory = hapticDialog.showHapticDialog(getResources().getString(R.string.dialog_title), 
				message, HapticDialogButtonType.Confirm,
				new HapticDialog.HapticDialogResultListener() {
					
					@Override
					public void onButtonPressed(HapticDialogResponse response,
							HapticDialogType hapticDialogType) {
						if (loginVerified == false) {
							if (AppSettings.getEnableZandraMode() == false) {
								Intent intent = new Intent(ActivityLogin.this, MainActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					    		intent.putExtra("loginactive", false);
					    		intent.putExtra(Globals.EXTRA_CONNECTION_STATE, Globals.NOT_VERIFIED);
					    		startActivity(intent);
					    		ActivityLogin.this.finish();
							}
						}						
					}
				}, HapticDialogType.DoNothing, rlLoginLayout);
		
		if (forEditText == true) {
			// In Ekstra mode the email view is cast to `EditTextError`, so the layout must supply
			// that type in that mode or the cast throws.
			if (AppSettings.getEnableEkstraMode() == true) {
				((EditTextError)mEmail).setError(message, lowMemory);
			} else {
				 mEmail.setError(message);
			}
		}
	}
	
	/**
	 * Used for the offline messages. The dialog has a single Close button, and its listener
	 * ignores the press.
	 */
	public void showAlertDialog(String text1, String text2)
	{
		hapticDialog.showHapticDialog(text1, text2, HapticDialogButtonType.Close, new HapticDialog.HapticDialogResultListener() {
			
			@Override
			public void onButtonPressed(HapticDialogResponse response, HapticDialogType hapticDialogType) {
				
				
			}
		}, HapticDialogType.DoNothing, rlLoginLayout);
		
	}
	
	/**
	 * In Zandra mode Back always shows an exit question and is consumed. Yes sends the user to the
	 * home screen without finishing this activity, and No keeps them here. Otherwise the key goes
	 * to default handling.
	 */
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		Boolean handled = false;    	
    	
    	if (AppSettings.getEnableZandraMode() == true) {
    		if (keyCode == KeyEvent.KEYCODE_BACK) { 
    			hapticDialog.showHapticDialog(AppSettings.getAppName(), getResources().getString(R.string.closemsg)
    					, HapticDialogButtonType.YesNo, new HapticDialog.HapticDialogResultListener() {    						
    						@Override
    						public void onButtonPressed(HapticDialogResponse response, HapticDialogType hapticDialogType) {
    							if (response == HapticDialogResponse.Yes) {
    								Intent homeIntent = new Intent(Intent.ACTION_MAIN);  
    								homeIntent.addCategory( Intent.CATEGORY_HOME );  
    								homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);    								
    								startActivity(homeIntent); 
    							}							
    						}
    					}, HapticDialogType.CloseApp);
    			
    			handled = true;
    		}
    	} else {
    		if (keyCode == KeyEvent.KEYCODE_BACK) {
		    	// `finishActivity` treats its argument as a request code, so this closes any
		    	// activity started for result with a code equal to `KEYCODE_BACK`'s value.
		    	super.finishActivity(KeyEvent.KEYCODE_BACK);
		    }
	    	handled = super.onKeyDown(keyCode, event);
    	}
    	return handled;
    }

    @Override
	protected void onDestroy() {
		super.onDestroy();
		try
		{
			// `unregisterReceiver` throws if the receiver is not registered; the catch keeps that
			// from crashing teardown.
			unregisterReceiver(mHandleMessageReceiver);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
	}
    
    
    /**
     * The broadcast's intent contents are ignored; taking and then releasing a wake lock is its
     * only effect.
     */
    private final BroadcastReceiver mHandleMessageReceiver =
            new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Waking up mobile if it is sleeping
            WakeLocker.acquire(ActivityLogin.this);
            // Releasing wake lock
            WakeLocker.release();
        }
    };
    
    /*
     * Play services check is disabled; always reports them as available.
     */
    private boolean checkPlayServices() {
        return true;
    }
    

	/**
	 * Results from register, forgot password and resend validation are not handled here beyond
	 * `super`.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Starts the forgot-password screen with its own request code; the result reaches
	 * `onActivityResult` unused.
	 */
	public void forgotPassword(View view) {
		final Intent intent = new Intent(this, ForgotActivity.class);
        startActivityForResult(intent, Globals.REQUEST_FORGOT_PASSWORD);
    }
    
    /**
     * Starts the resend-validation screen; its result is handled the same way as forgot-password.
     */
    public void resendValidation(View view) {
		final Intent intent = new Intent(this, ResendValidationActivity.class);
        startActivityForResult(intent, Globals.REQUEST_RESEND_PASSWORD);
    }
	
}
