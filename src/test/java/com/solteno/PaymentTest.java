/*
 * Books rides on the dispatch server the tests talk to and checks the payment screen, the card
 * entry and the order history. ride sends an order through SendMessageTask and then plays the
 * driver through control calls. mapAfterRide starts the payment screen from the map for a ride
 * that has been driven to its end. pricesShown and history follow the screen the map started and
 * wait until its data has loaded, so the tests can then check the texts it shows.
 */
package com.solteno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ListView;

import com.braintreepayments.cardform.view.CardForm;
import com.galdavex.netcab.R;
import com.solteno.activity.ActivityChangeCreditCard;
import com.solteno.activity.ActivityPayment;
import com.solteno.dialogs.RateRideDialog;
import com.solteno.model.AddTarget;
import com.solteno.model.CreditCardModel;
import com.solteno.responses.AddTargetResponse;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import billing.BillingGateway;

/**
 * Paying for a ride, the payment card and the order history, as the stand-in user reaches them.
 */
public class PaymentTest extends AppTest {

	/** Books a ride of the stand-in user from the given street to Knez Mihailova; the driver takes it through the given steps. */
	private int ride(String street, double lat, double lon, String... driver) throws Exception {
		// The task's callback stores its reply in this one-element array, because a lambda cannot
		// assign a local; waitFor polls until the reply is there.
		AddTargetResponse[] reply = new AddTargetResponse[1];
		AddTarget order = new AddTarget(app).setEmail(EMAIL).setPassword(PASSWORD).setAddress(street).setLat(lat).setLon(lon)
				.setDestinationAddress("Knez Mihailova").setDestinationLat(44.8176).setDestinationLon(20.4569);
		new SendMessageTask((m, r) -> reply[0] = (AddTargetResponse) r, app).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, order);
		waitFor(() -> reply[0] != null);
		// Each action is sent in the order given, for the id of the new order; with no actions the
		// order stays as it was booked, as the Skadarska ride in the history test shows.
		for (String action : driver)
			control("driver", new JSONObject().put("idTarget", reply[0].getIdTarget()).put("action", action));
		return reply[0].getIdTarget();
	}

	private int finishedRide() throws Exception {
		// Accept, arrive, pickup and finish take the ride all the way to its end, so it has a fare
		// for the payment screen to show.
		return ride("Terazije", 44.8131, 20.4608, "accept", "arrive", "pickup", "finish");
	}

	/** The map, which has opened the payment screen with the extras it gives at the end of a ride. */
	private MainActivity mapAfterRide() throws Exception {
		storeUser();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The cast on null makes putExtra pick its String overload, since a bare null would be
		// ambiguous between the overloads.
		Intent intent = new Intent(main, ActivityPayment.class).putExtra("DeviceId", "device").putExtra("IdTarget", finishedRide())
				.putExtra("latitude", 44.8176).putExtra("longitude", 20.4569).putExtra("loginactive", true)
				.putExtra("maintosearch", true).putExtra("forcedConnectionUrl", (String) null);
		main.startActivityForResult(intent, 13);
		return main;
	}

	private static ActivityPayment pricesShown(MainActivity main) {
		ActivityPayment payment = (ActivityPayment) follow(main);
		// The prices arrive after the screen opens, so this waits for the start fee of €170.00
		// before anything is checked.
		waitFor(() -> visibleTexts(payment).contains("\u20ac170.00"));
		return payment;
	}

	@Test
	public void cashPaysTheFareAndTheRatingFollows() throws Exception {
		MainActivity main = mapAfterRide();
		ActivityPayment payment = pricesShown(main);
		// Start fee 170, per km 75, waiting 900 an hour; the fare is 170 + 75 per km of the 0.59 km ride.
		assertTrue(visibleTexts(payment).containsAll(List.of("Price per km", "\u20ac75.00", "Waiting per hour", "\u20ac900.00", "\u20ac214.05")));
		payment.findViewById(R.id.btnPay).performClick();
		assertTrue(payment.isFinishing());
		// The payment screen's result goes back to the map with the intent the map started it
		// with, as on a device; the map then opens the rating dialog.
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, shadowOf(payment).getResultCode(),
				shadowOf(payment).getResultIntent());
		assertTrue(follow(main) instanceof RateRideDialog);

		// The card entry's long press opens the screen with no order, so no fare comes and Pay stays off.
		main.findViewById(R.id.credit_card_btn).performLongClick();
		ActivityPayment none = (ActivityPayment) follow(main);
		waitFor(() -> !none.findViewById(R.id.tvLoadingMessage).isShown());
		assertFalse(none.findViewById(R.id.btnPay).isEnabled());
	}

	@Test
	public void aCardPaymentIsDeclinedAndTheScreenStays() throws Exception {
		// Nothing in the app sets the payment type; it is stored as Settings reads it.
		app.getSharedPreferences("Settings", 0).edit().putString(Settings.PREF_DEFAULT_PAYMENT_TYPE, "BrainTree").commit();
		ActivityPayment payment = pricesShown(mapAfterRide());
		payment.findViewById(R.id.btnPay).performClick();
		// BillingGateway.paid starts out false here, so the first Pay is declined with a toast and
		// the screen stays open. The finally block resets the static flag so later tests see the
		// decline again.
		assertEquals(BillingGateway.DECLINE_MESSAGE, ShadowToast.getTextOfLatestToast());
		assertFalse(payment.isFinishing());
		try {
			BillingGateway.paid = true;
			payment.findViewById(R.id.btnPay).performClick();
			assertTrue(payment.isFinishing());
		} finally {
			BillingGateway.paid = false;
		}
	}

	@Test
	public void aSavedCardShowsOnThePaymentScreen() throws Exception {
		ActivityPayment payment = pricesShown(mapAfterRide());
		payment.findViewById(R.id.btnSelectPaymentOption).performClick();
		ActivityChangeCreditCard card = (ActivityChangeCreditCard) follow(payment);
		CardForm form = card.findViewById(R.id.card_form);
		form.getCardEditText().setText("4111111111111111");
		// With only the card number filled in, Go on the CVV field neither closes the screen nor
		// stores the number. Once the expiry date and CVV are filled in, Go closes the screen and
		// the number is saved.
		form.getCvvEditText().onEditorAction(EditorInfo.IME_ACTION_GO);
		assertFalse(card.isFinishing());
		assertEquals("", CreditCardModel.getInstance(app).getCardNumber());
		form.getExpirationDateEditText().setText("1230");
		form.getCvvEditText().setText("123");
		form.getCvvEditText().onEditorAction(EditorInfo.IME_ACTION_GO);
		assertTrue(card.isFinishing());
		assertEquals("4111111111111111", CreditCardModel.getInstance(app).getCardNumber());
		// Even a cancelled result with no data leaves the button naming the saved card, ending in
		// its last four digits, 1111.
		shadowOf(payment).receiveResult(shadowOf(payment).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		String button = ((Button) payment.findViewById(R.id.btnSelectPaymentOption)).getText().toString();
		assertTrue(button, button.startsWith("VISA ") && button.endsWith("\u2022\u2022\u2022\u2022 1111"));
	}

	private static OrderHistoryActivity history(MainActivity main) {
		main.findViewById(R.id.order_history_btn).performClick();
		OrderHistoryActivity history = (OrderHistoryActivity) follow(main);
		ListView list = history.findViewById(R.id.lst_history_items);
		waitFor(() -> list.getAdapter() != null);
		// Robolectric lays out no list rows by itself; populateItems builds them so that
		// visibleTexts can read the rows.
		shadowOf(list).populateItems();
		return history;
	}

	@Test
	public void theHistoryListsTheUsersOrdersNewestFirst() throws Exception {
		storeUser();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		OrderHistoryActivity none = history(main);
		assertEquals(0, ((ListView) none.findViewById(R.id.lst_history_items)).getCount());
		// The empty history is left through its back handler, with no view, before any ride is
		// booked.
		none.onBacClick(null);
		finishedRide();
		ride("Skadarska", 44.8184, 20.4653);
		List<String> rows = visibleTexts(history(main));
		// Rows 2 and 3 are the newest order, which is still searching because no driver action was
		// sent. Rows 5 and 6 are the earlier, finished Terazije ride, and row 4 between them is a
		// date with two spaces before the time.
		assertEquals(List.of("Skadarska", "Searching for a taxi", "Terazije", "Done"),
				List.of(rows.get(2), rows.get(3), rows.get(5), rows.get(6)));
		assertTrue(rows.get(4).matches("\\d\\d\\.\\d\\d\\.\\d{4}  \\d\\d:\\d\\d"));
	}
}
