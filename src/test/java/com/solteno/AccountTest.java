/*
 * Robolectric tests that walk the account flows: starting without network, login, two-step
 * registration, password reset, validation resend, ordering while logged out, logout, profile edit
 * and password change. Each test opens real activities, types into their fields, calls their click
 * handlers directly and uses the inherited waitFor until a dialog or a started activity shows up.
 * Dialogs are answered by finding the shown btnYes in the window. Screens that finish pass their
 * result back through returnTo, so a flow across several activities runs in the order a user would
 * tap through it, with stored Settings checked along the way.
 */
package com.solteno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.ActionMode;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.galdavex.netcab.R;
import com.solteno.activity.ActivityPassword;
import com.solteno.activity.ActivitySetting;
import com.solteno.activity.ForgotActivity;
import com.solteno.activity.ResendValidationActivity;
import com.solteno.requests.Register;
import com.solteno.responses.TaxiMessageResponse;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;


public class AccountTest extends AppTest {

	private static <T extends Activity> T open(Class<T> cls, Intent intent) {
		// setup() takes the activity through create, start and resume and makes it visible, so its
		// views can be found and clicked at once.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private <T extends Activity> T open(Class<T> cls) {
		// Opens cls with a plain explicit intent and no extras; tests that need extras or later
		// lifecycle steps pass their own intent or build a controller.
		return open(cls, new Intent(app, cls));
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String error(Activity a, int id) {
		CharSequence e = ((EditText) a.findViewById(id)).getError();
		// Null when the field shows no error, so assertEquals can compare it with an expected
		// message string directly.
		return e == null ? null : e.toString();
	}

	/** Waits for the dialog with the given message, then answers it with its right-hand button. */
	private void answer(Activity a, int message) {
		String text = app.getString(message);
		// The dialog can appear only after a background reply arrives, so the message text is
		// awaited before any button is looked for.
		waitFor(() -> visibleTexts(a).contains(text));
		shownButton(a.getWindow().getDecorView(), R.id.btnYes).performClick();
	}

	private static View shownButton(View v, int id) {
		if (v.getId() == id && v.isShown())
			return v;
		if (v instanceof ViewGroup)
			for (int i = ((ViewGroup) v).getChildCount() - 1; i >= 0; i--) {
				View found = shownButton(((ViewGroup) v).getChildAt(i), id);
				if (found != null)
					return found;
			}
		return null;
	}

	/** Hands the finished activity's result to the one that started it. */
	private static void returnTo(Activity parent, Activity child) {
		assertTrue(child.isFinishing());
		// The request intent, result code and result data are delivered to parent's
		// onActivityResult, just as the system would after the child finishes.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	private static void logIn(ActivityLogin login, String email, String password) {
		type(login, R.id.etEmail, email);
		type(login, R.id.etPassword, password);
		login.onLoginClick(null);
		// Returns on either outcome, a finished login screen or a shown dialog, and leaves it to
		// the caller to check which one happened.
		waitFor(() -> login.isFinishing() || shownButton(login.getWindow().getDecorView(), R.id.btnYes) != null);
	}

	@Test
	public void startWithoutNetworkShowsTheConnectivityDialogUntilItReturns() {
		// With no active network the launcher must stay put, showing the connectivity dialog and
		// starting no other screen.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Activity launcher = open(ActivityAutologin.class);
		String message = app.getString(R.string.dialog_connectivity_error);
		waitFor(() -> visibleTexts(launcher).contains(message));
		assertNull(shadowOf(launcher).peekNextStartedActivity());

		// When the network comes back, the launcher goes on to the login screen.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
		// The broadcast is what tells the launcher about the change; setting the network info on
		// the shadow alone sends nothing.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitFor(() -> shadowOf(launcher).peekNextStartedActivity() != null);
		assertEquals(ActivityLogin.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
		// A second read returning null proves the login screen was started once, not again for
		// each connectivity check.
		assertNull(shadowOf(launcher).getNextStartedActivity());
	}

	@Test
	public void logInOpensTheMapWithLogoutAndSettings() {
		ActivityLogin login = open(ActivityLogin.class);
		logIn(login, EMAIL, PASSWORD);
		MainActivity main = (MainActivity) follow(login);
		// A successful login leaves the session active in Settings along with the surname of the
		// EMAIL account.
		assertTrue(Settings.getInstance(app).getLoginActive());
		assertEquals("Petrovic", Settings.getInstance(app).getSurname());
		// Logged in, the map's account button reads Logout and the settings layout is shown; the
		// logged-out map in logOutForgetsTheUser shows the opposite.
		assertEquals(app.getString(R.string.logout), ((Button) main.findViewById(R.id.logout_button)).getText().toString());
		assertEquals(View.VISIBLE, main.findViewById(R.id.setting_layout).getVisibility());
	}

	@Test
	public void logInRefusesWrongPasswordAndChecksItsFields() {
		ActivityLogin login = open(ActivityLogin.class);
		type(login, R.id.etEmail, "ana@");
		login.onLoginClick(null);
		// A malformed address is refused on the field itself, before any request, and the password
		// check comes next only once the email passes.
		assertEquals(app.getString(R.string.dialog_register_wrong_email), error(login, R.id.etEmail));
		type(login, R.id.etEmail, EMAIL);
		type(login, R.id.etPassword, "");
		login.onLoginClick(null);
		assertEquals(app.getString(R.string.dialog_register_wrong_password), error(login, R.id.etPassword));

		type(login, R.id.etPassword, "wrong1");
		login.onLoginClick(null);
		// With both fields valid, the wrong password is refused with the invalid-login dialog; the
		// screen stays open and no session is stored.
		answer(login, R.string.dialog_invalid_login);
		assertFalse(login.isFinishing());
		assertFalse(Settings.getInstance(app).getLoginActive());
	}

	@Test
	public void registerInTwoStepsThenLogInOnceValidated() throws Exception {
		// Kept as a controller so the login screen can be paused while registration runs and
		// resumed afterwards, as it would be on a device.
		ActivityController<ActivityLogin> loginScreen = Robolectric.buildActivity(ActivityLogin.class).setup();
		ActivityLogin login = loginScreen.get();
		login.onRegisterClick(null);
		loginScreen.pause();
		ActivityRegisterFirst first = (ActivityRegisterFirst) follow(login);
		// The privacy notice is shown first and must be accepted before the form is filled.
		answer(first, R.string.gdprMessage);
		type(first, R.id.etFirstName, "Iva");
		type(first, R.id.etSurname, "Ilic");
		// Typed with spaces; the mobile stored after login at the end is compared without them.
		type(first, R.id.etMobile, "+381 64 555 0101");
		first.onRegClick(null);
		ActivityRegisterSecond second = (ActivityRegisterSecond) follow(first);
		type(second, R.id.etEmail, "iva@example.com");
		type(second, R.id.etPasswordMin, "secret34");
		type(second, R.id.etPasswordRepeat, "secret34");
		second.finalRegClick(null);
		// finalRegClick only shows the terms dialog; the screen finishes after acceptTerm.
		assertTrue(visibleTexts(second).contains(app.getString(R.string.dlg_terms_title)));
		second.acceptTerm(null);
		waitFor(second::isFinishing);
		// Results go back in order: the second screen to the first, which then finishes too, and
		// the first to login, which fills in the new credentials.
		returnTo(first, second);
		assertTrue(first.isFinishing());
		returnTo(login, first);
		loginScreen.resume();
		assertEquals("iva@example.com", ((EditText) login.findViewById(R.id.etEmail)).getText().toString());
		assertEquals("secret34", ((EditText) login.findViewById(R.id.etPassword)).getText().toString());

		// The stand-in holds the new user, still to be validated.
		login.onLoginClick(null);
		// A new account is refused at login with the not-verified dialog until it is validated.
		answer(login, R.string.dialog_login_not_verified);
		// After this validate call the same credentials log in and open the map.
		control("validate", new JSONObject().put("email", "iva@example.com"));
		logIn(login, "iva@example.com", "secret34");
		assertEquals(MainActivity.class, follow(login).getClass());
		assertEquals("+381645550101", Settings.getInstance(app).getMobile());
	}

	@Test
	public void registerChecksItsFieldsAndRefusesAKnownEmail() {
		// left with Back before its privacy notice is answered, the screen shows the notice again when opened anew
		ActivityController<ActivityRegisterFirst> left = Robolectric.buildActivity(ActivityRegisterFirst.class).setup();
		waitFor(() -> visibleTexts(left.get()).contains(app.getString(R.string.gdprMessage)));
		left.get().onBackPressed();
		// The first screen is taken through its whole lifecycle to destruction before a new one is
		// opened.
		left.pause().stop().destroy();
		ActivityRegisterFirst first = open(ActivityRegisterFirst.class);
		answer(first, R.string.gdprMessage);
		type(first, R.id.etFirstName, "Iva");
		// the name selected from its end back to its start, then copied
		EditText name = first.findViewById(R.id.etFirstName);
		name.requestFocus();
		shadowOf(first).setCurrentFocus(name); // Robolectric's activity reports the focus it is given
		// setSelection(3, 0) gives a reversed selection, start after end; the copy item must still
		// put the whole name on the clipboard.
		name.setSelection(3, 0);
		// The field's custom selection callback is driven by hand, and its copy item is fired
		// through the action mode's menu.
		ActionMode mode = name.startActionMode(name.getCustomSelectionActionModeCallback());
		mode.getMenu().performIdentifierAction(R.id.action_copy, 0);
		assertEquals("Iva", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
		type(first, R.id.etSurname, "Ilic");
		type(first, R.id.etMobile, "12345");
		// 12345 is refused both as an error on the mobile field and as a dialog with the same
		// text.
		first.onRegClick(null);
		assertEquals(app.getString(R.string.dialog_register_mobile_missing), error(first, R.id.etMobile));
		answer(first, R.string.dialog_register_mobile_missing);
		type(first, R.id.etMobile, "+381645550101");
		first.onRegClick(null);

		ActivityRegisterSecond second = (ActivityRegisterSecond) follow(first);
		type(second, R.id.etEmail, EMAIL);
		type(second, R.id.etPasswordMin, "short");
		// A password that is too short is caught before the repeat field is compared.
		second.finalRegClick(null);
		assertEquals(app.getString(R.string.dialog_register_password_too_short), error(second, R.id.etPasswordMin));
		answer(second, R.string.dialog_register_password_too_short);
		type(second, R.id.etPasswordMin, "secret34");
		type(second, R.id.etPasswordRepeat, "secret35");
		second.finalRegClick(null);
		assertEquals(app.getString(R.string.dialog_register_password_mismatch), error(second, R.id.etPasswordRepeat));
		answer(second, R.string.dialog_register_password_mismatch);
		type(second, R.id.etPasswordRepeat, "secret34");
		second.finalRegClick(null);
		second.acceptTerm(null);
		// With every field valid and the terms accepted, EMAIL already has an account, so the
		// user-exists dialog appears and the screen stays open.
		answer(second, R.string.dialog_account_user_exist_message);
		assertFalse(second.isFinishing());
	}

	@Test
	public void resetPasswordForKnownAndUnknownEmail() {
		ActivityLogin login = open(ActivityLogin.class);
		login.forgotPassword(null);
		ForgotActivity forgot = (ForgotActivity) follow(login);
		type(forgot, R.id.changeetEmail, "nobody@example.com");
		forgot.submitpass(null);
		// An address without an account gets resetpasswordmsg3, and the screen stays open for
		// another try.
		answer(forgot, R.string.resetpasswordmsg3);
		type(forgot, R.id.changeetEmail, EMAIL);
		forgot.submitpass(null);
		answer(forgot, R.string.resetpasswordmsg1);
		// After the known address is answered with resetpasswordmsg1 the screen is finishing,
		// which returnTo asserts.
		returnTo(login, forgot);
	}

	@Test
	public void resendValidationForKnownAndUnknownEmail() {
		// A one-element array lets the lambda hand out the response; waiting for it makes sure the
		// account exists before the screen is used.
		TaxiMessageResponse[] registered = new TaxiMessageResponse[1];
		// Registers through SendMessageTask directly, with no registration screens involved.
		new SendMessageTask((request, response) -> registered[0] = response, app).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
				new Register().setName("Iva").setSurname("Ilic").setPhone("+381645550101").setEmail("iva@example.com").setPassword("secret34"));
		waitFor(() -> registered[0] != null);

		ActivityLogin login = open(ActivityLogin.class);
		login.resendValidation(null);
		ResendValidationActivity resend = (ResendValidationActivity) follow(login);
		type(resend, R.id.changeetEmail, "nobody@example.com");
		resend.submit(null);
		answer(resend, R.string.resetpasswordmsg3);
		type(resend, R.id.changeetEmail, "iva@example.com");
		resend.submit(null);
		answer(resend, R.string.resendValidationMsg1);
		returnTo(login, resend);
	}

	@Test
	public void orderingLoggedOutKeepsTheFormThroughLoginAndLogoutWaitsForTheOrder() {
		ActivityController<MainActivity> map = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = map.get();
		main.findViewById(R.id.btnBookNow).performClick();
		// as a user, who waits until the centre's address is in
		TextView centre = main.findViewById(R.id.tvCenter);
		// bookNow is called only once the centre field shows the address, so the order form gets a
		// filled-in address.
		waitFor(() -> centre.getText().toString().equals("Terazije, Stari grad, Beograd"));
		main.bookNow(null);
		map.pause();
		// The form intent is kept to reopen the same order screen later in the test.
		Intent form = shadowOf(main).peekNextStartedActivity();
		ZandraNumberOfPeopleActivity people = (ZandraNumberOfPeopleActivity) follow(main);
		((NumberPicker) people.findViewById(R.id.adults)).setValue(3);
		people.findViewById(R.id.nopConfirm).performClick();
		// Confirming while logged out stores the pending order in UnregisterSettings, status
		// "true" and persons "3", and opens login.
		assertEquals("true", UnregisterSettings.getInstance(app).getStatus());
		assertEquals("3", UnregisterSettings.getInstance(app).getPersons());

		ActivityLogin login = (ActivityLogin) follow(people);
		logIn(login, EMAIL, PASSWORD);
		// Login opened from the order form starts nothing itself; it returns to the form, which
		// still shows the 3 adults.
		assertNull(shadowOf(login).peekNextStartedActivity());
		returnTo(people, login);
		assertFalse(people.isFinishing());
		assertEquals(3, ((NumberPicker) people.findViewById(R.id.adults)).getValue());
		people.findViewById(R.id.nopConfirm).performClick();
		// Confirming again, now logged in, starts the confirmation screen once the order goes
		// through.
		waitFor(() -> shadowOf(people).peekNextStartedActivity() != null);
		// the confirmation, turned with the phone within its 10 s, still closes itself after them
		ActivityController<BookingComplete> turned = Robolectric.buildActivity(BookingComplete.class,
				shadowOf(people).getNextStartedActivity()).setup().recreate();
		// Ten seconds of main-looper time run the recreated screen's delayed close, which returnTo
		// then asserts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		BookingComplete complete = turned.get();
		returnTo(people, complete);
		returnTo(main, people);
		map.resume();

		main.onClick(main.findViewById(R.id.logout_button));
		// Logout is refused while the order runs: the dialog appears and the stored email is kept.
		answer(main, R.string.no_logout_while_booking_active);
		assertEquals(EMAIL, Settings.getInstance(app).getEmail());
		map.pause().stop().destroy();

		// While that order runs, a user whose login has ended orders again: the login says an order is
		// already running, and its button returns to the map.
		Settings.getInstance(app).setLoginActive(false);
		ZandraNumberOfPeopleActivity again = open(ZandraNumberOfPeopleActivity.class, form);
		again.findViewById(R.id.nopConfirm).performClick();
		ActivityLogin running = (ActivityLogin) follow(again);
		logIn(running, EMAIL, PASSWORD);
		answer(running, R.string.notrrun);
		assertTrue(running.isFinishing());
		// The login finishes with CONNECTION_STATE 5 in its result; the default 0 here would mean
		// the extra was not set.
		assertEquals(5, shadowOf(running).getResultIntent().getIntExtra("com.solteno.CONNECTION_STATE", 0));
	}

	@Test
	public void logOutForgetsTheUserAndTheMapGoesOnWithoutAccount() {
		storeUser();
		MainActivity main = open(MainActivity.class);
		main.onClick(main.findViewById(R.id.logout_button));
		// Logout clears the stored email and password at once, before the login screen is even
		// started.
		assertEquals("", Settings.getInstance(app).getEmail());
		assertEquals("", Settings.getInstance(app).getPassword());
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		ActivityLogin login = (ActivityLogin) follow(main);
		assertFalse(Settings.getInstance(app).getLoginActive());

		// "Register later" goes back to the map, which offers Login and no Settings.
		login.onRegisterLeater(null);
		// After register-later the map is resumed with the login result and offers Login without
		// the settings layout.
		returnTo(main, login);
		assertEquals(app.getString(R.string.login), ((Button) main.findViewById(R.id.login_button)).getText().toString());
		assertEquals(View.GONE, main.findViewById(R.id.setting_layout).getVisibility());
	}

	@Test
	public void editProfileIsStoredAndShownAgain() {
		storeUser();
		MainActivity main = open(MainActivity.class);
		main.onSettingClick(null);
		Intent intent = shadowOf(main).peekNextStartedActivity();
		ActivitySetting setting = (ActivitySetting) follow(main);
		type(setting, R.id.nameUser, "Anica");
		// 06412 is refused like the short number in registration, with the mobile-missing dialog.
		type(setting, R.id.phUser, "06412");
		setting.onUpdateUserClick(null);
		answer(setting, R.string.dialog_register_mobile_missing);
		type(setting, R.id.phUser, "+381649998877");
		// The email changes too; the save after it, under the new address, must also succeed.
		type(setting, R.id.oldEmail, "anica@example.com");
		setting.onUpdateUserClick(null);
		answer(setting, R.string.tresponce);
		// saved again on the same screen, under the e-mail that it has just saved
		setting.onUpdateUserClick(null);
		answer(setting, R.string.tresponce);

		// Reopened with the same intent, the screen shows the stored values, and logging in under
		// the new email with the old password loads them into Settings.
		ActivitySetting again = open(ActivitySetting.class, intent);
		assertEquals("Anica", ((EditText) again.findViewById(R.id.nameUser)).getText().toString());
		assertEquals("+381649998877", ((EditText) again.findViewById(R.id.phUser)).getText().toString());
		ActivityLogin login = open(ActivityLogin.class);
		logIn(login, "anica@example.com", PASSWORD);
		assertEquals("Anica", Settings.getInstance(app).getName());
		assertEquals("+381649998877", Settings.getInstance(app).getMobile());
	}

	@Test
	public void changePasswordChecksTheOldOneAndLogsInWithTheNew() {
		storeUser();
		ActivityController<ActivitySetting> settingScreen = Robolectric.buildActivity(ActivitySetting.class,
				new Intent(app, ActivitySetting.class).putExtra("maintosetting", true)).setup();
		ActivitySetting setting = settingScreen.get();
		setting.layoutPassClicked(null);
		settingScreen.pause();
		ActivityPassword password = (ActivityPassword) follow(setting);
		type(password, R.id.currentpassedittext, "wrong1");
		type(password, R.id.newpassedittext, "newpass7");
		type(password, R.id.reppassedittext, "newpass7");
		password.onUpdateUserClick(null);
		// A wrong current password is refused on its field and in a dialog with the same text, and
		// nothing is changed.
		assertEquals(app.getString(R.string.onotify), error(password, R.id.currentpassedittext));
		answer(password, R.string.onotify);
		type(password, R.id.currentpassedittext, PASSWORD);
		password.onUpdateUserClick(null);
		answer(password, R.string.tresponce);
		// With the right current password the change is confirmed and the password screen finishes
		// by itself.
		assertTrue(password.isFinishing());

		// Back on the settings screen the profile can still be saved, and the login screen offers
		// the new password, which logs in.
		settingScreen.resume();
		setting.onUpdateUserClick(null);
		answer(setting, R.string.tresponce);
		Settings.getInstance(app).setLoginActive(false);
		ActivityLogin login = open(ActivityLogin.class);
		// The login screen fills in the new password, so the login click alone is enough to open
		// the map.
		assertEquals("newpass7", ((EditText) login.findViewById(R.id.etPassword)).getText().toString());
		login.onLoginClick(null);
		waitFor(login::isFinishing);
		assertEquals(MainActivity.class, follow(login).getClass());
	}
}
