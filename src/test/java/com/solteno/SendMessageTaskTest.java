/*
 * Runs SendMessageTask end to end on the thread pool. send() records the response the listener
 * gets and the looper it ran on. sendTo() puts a local JDK HttpServer in front of the task that
 * answers every path with a fixed status and body. With these, the tests check how replies are
 * handled: the "d" wrapper is unwrapped, including JSON carried as a string; a missing required
 * key gives response code 3; and a failed transport gives code 1 in the response class that
 * belongs to the request. A null url leaves the address to the task.
 */
package com.solteno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;
import android.os.Looper;

import com.solteno.model.HelperMethods;
import com.solteno.model.RouteSummary;
import com.solteno.requests.GetData;
import com.solteno.requests.GetDefaultTariff;
import com.solteno.requests.Login;
import com.solteno.requests.LogOff;
import com.solteno.requests.Register;
import com.solteno.requests.TaxiMessage;
import com.solteno.responses.GetDataResponseArray;
import com.solteno.responses.LogOffResponse;
import com.solteno.responses.LoginResponse;
import com.solteno.responses.RegisterResponse;
import com.solteno.responses.TaxiMessageResponse;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

public class SendMessageTaskTest extends AppTest {

	/**
	 * This is compared with the main looper, to prove that the listener runs on the UI thread.
	 */
	private Looper answeredOn;

	/** Sends the message as the screens do and waits for the listener's answer. */
	private TaxiMessageResponse send(TaxiMessage message, String url) {
		TaxiMessageResponse[] got = new TaxiMessageResponse[1];
		new SendMessageTask((request, response) -> {
			answeredOn = Looper.myLooper();
			got[0] = response;
		}, app, url, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, message);
		waitFor(() -> got[0] != null);
		return got[0];
	}

	/** Sends the message to a server that answers every call with the given body and status. */
	private TaxiMessageResponse sendTo(int status, String body, TaxiMessage message) throws Exception {
		// Port 0 lets the system pick a free port. A backlog of 0 takes the system default.
		HttpServer http = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		http.createContext("/", ex -> {
			byte[] out = body.getBytes(StandardCharsets.UTF_8);
			// With a length of 0, as for the empty 500 body, the JDK server switches to chunked
			// encoding, and the body stays empty.
			ex.sendResponseHeaders(status, out.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(out);
			}
		});
		http.start();
		try {
			return send(message, "localhost:" + http.getAddress().getPort());
		} finally {
			// Stopping in finally frees the port even when send throws; stop(0) does not wait for
			// open exchanges.
			http.stop(0);
		}
	}

	@Test
	public void loginRoundTripReachesTheListenerOnTheUiThread() {
		LoginResponse response = (LoginResponse) send(new Login().setEmail(EMAIL).setPassword(PASSWORD).setImei("").setDeviceType("android"), null);
		// A response code of 0 is success; the login status and the name come from the reply.
		assertEquals(0, response.getResponse());
		assertEquals(0, response.getLoginStatus());
		assertEquals("Ana", response.getName());
		assertSame(Looper.getMainLooper(), answeredOn);
	}

	@Test
	public void arrayReplyGoesToParseResponseFromJsonArray() {
		GetDataResponseArray units = (GetDataResponseArray) send(new GetData(), null);
		assertEquals(0, units.getResponse());
		// A non-empty id array shows that the JSON-array reply was parsed.
		assertTrue(units.getId().length > 0);
		// one made for another method, as the admin's map makes it, leaves the plain one's as it is
		new GetData("GetAdminData");
		// The plain request still names "GetData", so building one for another method does not
		// change it.
		assertEquals("GetData", new GetData().getType(false));
	}

	@Test
	public void replyIsUnwrappedAndAMissingRequiredKeyGivesCode3() throws Exception {
		RegisterResponse wrapped = (RegisterResponse) sendTo(200, "{\"d\":{\"RegisterStatus\":2}}", new Register());
		assertEquals(0, wrapped.getResponse());
		assertEquals(2, wrapped.getRegisterStatus());
		// an ASMX method returning a string carries its JSON as that string
		RegisterResponse asString = (RegisterResponse) sendTo(200, "{\"d\":\"{\\\"RegisterStatus\\\":1}\"}", new Register());
		assertEquals(1, asString.getRegisterStatus());
		// A Register reply that lacks RegisterStatus, carrying only LoginStatus, gives code 3.
		assertEquals(3, sendTo(200, "{\"d\":{\"LoginStatus\":0}}", new Register()).getResponse());
	}

	@Test
	public void failedTransportGivesCode1OfTheRequestsOwnClass() throws Exception {
		// The socket binds a free port and then closes, so nothing listens there and the
		// connection is refused.
		int closedPort;
		try (ServerSocket s = new ServerSocket(0)) {
			closedPort = s.getLocalPort();
		}
		TaxiMessageResponse logOff = send(new LogOff().setEmail(EMAIL).setPassword(PASSWORD), "localhost:" + closedPort);
		// The failure response is LogOffResponse, the class that belongs to LogOff.
		assertEquals(LogOffResponse.class, logOff.getClass());
		assertEquals(1, logOff.getResponse());
		TaxiMessageResponse tariff = sendTo(500, "", new GetDefaultTariff());
		// For GetDefaultTariff, the request class itself comes back as the response class.
		assertEquals(GetDefaultTariff.class, tariff.getClass());
		assertEquals(1, tariff.getResponse());
	}

	@Test
	public void helperMethodsReadTheRouteSummaryAndTariffReplies() {
		// Terazije to Slavija, about 1.3 km apart.
		RouteSummary route = HelperMethods.getRouteSummaryBetweenPoints("44.8132", "20.4612", "44.8024", "20.4666");
		// Only lower bounds are checked: the route must be longer than 1000 m and take some time.
		assertTrue(route.getTotalDistance() > 1000 && route.getTotalTime() > 0);
		assertEquals(170.0, HelperMethods.getDefaultTariff().getStartFee(), 0);
	}
}
