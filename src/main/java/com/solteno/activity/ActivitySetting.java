/*
 * Shows the user's profile fields (email, name, surname, mobile) loaded from the Settings
 * singleton, and lets the user save them locally and send them to the server. onUpdateUserClick
 * checks the phone, writes the fields back to Settings and sends an UpdateUserStatus message
 * through SendMessageTask; the reply reaches onResponse, which shows a single dialog.
 * layoutPassClicked saves the same fields before opening the password screen, and onResume rereads
 * the stored password afterwards. A Paste/Copy context menu works on whichever EditText has focus,
 * through the system clipboard.
 */
package com.solteno.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.solteno.SendMessageTask;
import com.solteno.Settings;
import com.solteno.dialogs.HapticDialog;
import com.solteno.requests.TaxiMessage;
import com.solteno.requests.UpdateUserStatus;
import com.solteno.responses.TaxiMessageResponse;
import com.solteno.responses.UpdateUserStatusResponse;
import com.galdavex.netcab.R;

import java.util.Locale;

public class ActivitySetting extends ActivityConnected implements SendMessageTask.OnTaxiServiceResponseListener {

	private EditText  oldEmail,rName,rSurname,rPhone;
	/**
	 * oldemail is the email read from Settings at creation and reread after a successful update,
	 * and it is sent as the account's old email; oldPass is the stored password, sent as both old
	 * and new.
	 */
	String oldemail,oldPass;
	String name, sName,phn;
	Button doneBtn;
	LinearLayout llSettingLayout;
	private ClipboardManager clipboard;
	EditText focusedEditText	;
	/**
	 * Taken from the "maintosetting" extra; when false, updates show a login notice instead of
	 * sending, and the flag is passed on to the password screen.
	 */
	private Boolean loginBoolForSetting;
	HapticDialog hapticDialog = new HapticDialog(ActivitySetting.this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		// getExtras() is used directly, so callers must start this activity with extras;
		// getBoolean gives false when the key is absent.
		loginBoolForSetting =getIntent().getExtras().getBoolean("maintosetting");


		setContentView(R.layout.activity_setting);

		llSettingLayout=(LinearLayout)findViewById(R.id.llSettingLayout);
		// This runs on every layout pass of the root layout, not just once, so system UI is hidden
		// again after each relayout.
		llSettingLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				hideSystemUIWithDelay();
			}
		});

		oldEmail =  (EditText)findViewById(R.id.oldEmail);
		rName = (EditText) findViewById(R.id.nameUser);
		rSurname = (EditText) findViewById(R.id.surnameUser);
		rPhone = (EditText) findViewById(R.id.phUser);
		doneBtn  = (Button) findViewById(R.id.btnUserUpdate);


		Settings settings = Settings.getInstance(this);
		oldemail = settings.getEmail();
		oldPass = settings.getPassword();

		name = settings.getName();
		sName  = settings.getSurname();
		phn = settings.getMobile();

		// Each getter result is used with length(), so Settings must return non-null strings; an
		// empty value leaves the layout's own field content.
		if(oldemail.length()> 0)
		{
			oldEmail.setText(oldemail);
		}
		if(name.length()> 0)
		{
			rName.setText(name);
		}
		if(sName.length()> 0)
		{
			rSurname.setText(sName);
		}

		if(phn.length()> 0)
		{
			rPhone.setText(phn);
		}

		clipboard = (ClipboardManager)getSystemService(Activity.CLIPBOARD_SERVICE);

	}


	@Override
	protected void onResume() {
		super.onResume();
		// The password screen opened from here may have stored a new password.
		oldPass = Settings.getInstance(this).getPassword();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle( "Edit Text" );
		menu.clear();
		// Both items use the view's id as their item id, so onContextItemSelected tells them apart
		// only by title.
		menu.add( 0, v.getId(), 0, "Paste" );
		menu.add(0, v.getId(), 0, "Copy");

	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		try{


			// Any exception in this block, for example when no EditText has focus, is printed and
			// the item is still reported as handled.
			focusedEditText = (EditText) getCurrentFocus();
			if (item.getTitle() == "Paste") {

				String existingText = focusedEditText.getText().toString();
				// Paste appends the clip to the end of the text, not at the cursor: "abc" plus
				// "12" gives "abc12".
				if(clipboard.hasPrimaryClip())
					focusedEditText.setText(existingText + copyFromClipboard());
			} else if (item.getTitle() == "Copy") {
				copyToClipboard("editText", focusedEditText.getText().toString());

			} else {
				// Returning false for other titles leaves them to other handlers.
				return false;
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		return true;

	}

	private void copyToClipboard(String label, String text) {
		ClipData clipboardData = ClipData.newPlainText(label, text);
		clipboard.setPrimaryClip(clipboardData);
	}

	private CharSequence copyFromClipboard() {
		ClipData primaryClip = clipboard.getPrimaryClip();
		// Only the first clip item is used; coerceToText turns non-text items into text.
		ClipData.Item firstItem = primaryClip.getItemAt(0);
		return firstItem.coerceToText(this.getApplicationContext());
	}


	/**
	 * Saves the current field values and the stored password before leaving, so edits survive the
	 * trip to the password screen.
	 */
	public void layoutPassClicked(View v)
	{
		Intent intent;


		String emailAdress = oldEmail.getEditableText().toString();

		Settings settings = Settings.getInstance(this);
		settings.setName(rName.getText().toString());
		settings.setSurname(rSurname.getText().toString());
		settings.setMobile(rPhone.getText().toString());

		settings.setEmail(emailAdress);
		settings.setPassword(oldPass);

		intent = new Intent(this, ActivityPassword.class);
		if(loginBoolForSetting)
			intent.putExtra("settingtopassword",true);
		else
			intent.putExtra("settingtopassword",false);
		startActivity(intent);
	}



	public void onUpdateUserClick(View v)
	{ String emailAdress = oldEmail.getEditableText().toString();

		final Settings settings = Settings.getInstance(this);
		// The length check comes first: an 8-character phone shows the missing-mobile dialog, and
		// nothing is saved or sent.
		if(rPhone.getText().length()<9)
		{
			hapticDialog.showHapticDialog(getResources().getString(R.string.dialog_title),getResources().getString(R.string.dialog_register_mobile_missing), HapticDialog.HapticDialogButtonType.Confirm, new HapticDialog.HapticDialogResultListener() {
				@Override
				public void onButtonPressed(HapticDialog.HapticDialogResponse response, HapticDialog.HapticDialogType type) {
				}
			}, HapticDialog.HapticDialogType.DoNothing,llSettingLayout);
		}
		else if(loginBoolForSetting){
			// Settings are written before the request goes out, so local values change whatever
			// the server answers.
			settings.setName(rName.getText().toString());
			settings.setSurname(rSurname.getText().toString());
			settings.setMobile(rPhone.getText().toString());
			settings.setEmail(emailAdress);
			settings.setPassword(oldPass);
			SendMessageTask sendMessageTask = new SendMessageTask(this, getApplicationContext());

			// Three-letter language code of the device locale, such as "eng".
			String iso3Language = Locale.getDefault().getISO3Language();

			UpdateUserStatus updateUserMessage = new UpdateUserStatus();
			// The email last saved identifies the account; the password is sent unchanged as both
			// old and new.
			updateUserMessage.setOldEmail(oldemail).setOldPassword(oldPass).setName(rName.getEditableText().toString())
					.setSurname(rSurname.getEditableText().toString()).setPhone(rPhone.getEditableText().toString())
					.setNewEmail(emailAdress).setNewPassword(oldPass).setIso3Language(iso3Language);
			sendMessageTask.execute(updateUserMessage);
		}

		else{
			// Not reached from the logged-in path; only a notice is shown, and nothing is saved.
			hapticDialog.showHapticDialog(getResources().getString(R.string.enotifytitle),getResources().getString(R.string.enotifylogin), HapticDialog.HapticDialogButtonType.Confirm, new HapticDialog.HapticDialogResultListener() {
				@Override
				public void onButtonPressed(HapticDialog.HapticDialogResponse response, HapticDialog.HapticDialogType type) {
				}
			}, HapticDialog.HapticDialogType.DoNothing,llSettingLayout);
		}


	}

	public void onBacClick(View v)
	{

		this.onBackPressed();
	}




	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes the activity, and the default handling still runs afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBPressed();

		}

		return super.onKeyDown(keyCode, event);
	}

	public void onBPressed()
	{


		finish();

	}

	@Override
	public void onResponse(TaxiMessage taxiMessage, TaxiMessageResponse taxiMessageResponse) {


		String message = null;

		// User status 0, 1 and 2 each pick their own message; on 0, oldemail is reread so the next
		// update names the account by its newly saved email. Any other response with getResponse()
		// 1 gets the connectivity message; a null response or anything else gets the general
		// error.
		if(taxiMessageResponse instanceof UpdateUserStatusResponse && ((UpdateUserStatusResponse) taxiMessageResponse).getUserStatus() == 0){
			message = getResources().getString(R.string.tresponce);
			oldemail = Settings.getInstance(this).getEmail();
		}
		else if(taxiMessageResponse instanceof UpdateUserStatusResponse && ((UpdateUserStatusResponse) taxiMessageResponse).getUserStatus() == 1){
			message = getResources().getString(R.string.tresponce1);
		}
		else if(taxiMessageResponse instanceof UpdateUserStatusResponse && ((UpdateUserStatusResponse) taxiMessageResponse).getUserStatus() == 2){
			message = getResources().getString(R.string.tresponce2);
		}
		else if(taxiMessageResponse != null && taxiMessageResponse.getResponse() == 1){
			message = getResources().getString(R.string.dialog_connectivity_error);
		}
		else{
			message = getResources().getString(R.string.dialog_error_message);
		}

		hapticDialog.showHapticDialog(getResources().getString(R.string.dialog_title),message, HapticDialog.HapticDialogButtonType.Confirm, new HapticDialog.HapticDialogResultListener() {
			@Override
			public void onButtonPressed(HapticDialog.HapticDialogResponse response, HapticDialog.HapticDialogType type) {
			}
		}, HapticDialog.HapticDialogType.DoNothing,llSettingLayout);

	}
}
