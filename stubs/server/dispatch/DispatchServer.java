// Stand-in for the taxi dispatch server's NetCabAppServer.asmx web service (with the Places autocomplete
// and app update addresses the app is pointed at), written for tests and the start runner. It keeps users,
// taxis, orders, messages and ratings in memory and computes each answer from them and the request.
// Two control calls play the parts of the driver and of the e-mail validation link.
package dispatch;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class DispatchServer {
	static final String ASMX = "/NetCabAppServer.asmx/";
	static final double DEFAULT_LAT = 44.8125, DEFAULT_LON = 20.4612;
	// Pickups farther than this from the default location are out of the service area.
	static final double SERVICE_KM = 30;
	// ZandraTariff splits a ride into the part inside and outside this city zone.
	static final double CITY_ZONE_KM = 10;
	static final double CITY_KMH = 30;
	static final double START_FEE = 170, PRICE_KM = 75, WAIT_TIME_HOUR = 900;
	static final int VERSION_CODE = 75;
	static final byte[] APK = "PK netcab 1.0.75 stand-in payload".getBytes(StandardCharsets.UTF_8);
	// A 4x4 yellow PNG.
	static final String PHOTO = "iVBORw0KGgoAAAANSUhEUgAAAAQAAAAECAIAAAAmkwkpAAAAEUlEQVR4nGP4elQCjhiI4wAAA3EdIamV2nIAAAAASUVORK5CYII=";
	static final String[] DRIVER_CATEGORIES = {"Non-smoker", "Speaks English", "Female driver"};
	static final String[] VEHICLE_CATEGORIES = {"Station wagon", "Child seat", "Pet friendly", "Van"};

	static class User {
		int id;
		String email, password, name, surname, phone;
		boolean validated, companyOrders;
	}

	static class Unit {
		int id, vehicleNumber, idDriver;
		String code, plate, model, driver, gsm;
		double lat, lon, startKm, travelledKm;
		int seedRatings;
		double seedRatingSum;
		Order order;
	}

	static class Order {
		int id, people, kids;
		String owner, address, destination, remark, requestedUnit, end = "";
		double lat, lon, dlat, dlon;
		boolean preorder, companyOrder, reported;
		long created, bookAt, pickedUp, droppedOff;
		// 1 searching, 4 accepted, 2 taxi at the pickup, 3 customer in car, 0 ended (see end)
		int status = 1;
		Unit unit;
		float rating;
		String note = "";
	}

	static class Msg {
		int id, idTarget;
		String text;
		boolean fromDriver;
	}

	static class Place {
		final String street, area, city;
		final double lat, lon;

		Place(String street, String area, double lat, double lon) {
			this(street, area, "Beograd", lat, lon);
		}

		Place(String street, String area, String city, double lat, double lon) {
			this.street = street; this.area = area; this.city = city; this.lat = lat; this.lon = lon;
		}

		String description() {
			return street + ", " + area + ", " + city;
		}
	}

	static final Place[] ADDRESSES = {
		new Place("Knez Mihailova", "Stari grad", 44.8176, 20.4569),
		new Place("Terazije", "Stari grad", DEFAULT_LAT, DEFAULT_LON),
		new Place("Skadarska", "Stari grad", 44.8184, 20.4653),
		new Place("Nemanjina", "Savski venac", 44.8072, 20.4600),
		new Place("Kralja Milana", "Vracar", 44.8079, 20.4640),
		new Place("Bulevar kralja Aleksandra", "Palilula", 44.8048, 20.4781),
		new Place("Bulevar oslobodjenja", "Vozdovac", 44.7880, 20.4700),
		new Place("Bulevar Mihajla Pupina", "Novi Beograd", 44.8152, 20.4225),
		new Place("Glavna", "Zemun", 44.8430, 20.4110),
		new Place("Aerodrom Nikola Tesla", "Surcin", 44.8184, 20.3091),
		new Place("Slavija", "Vracar", 44.8023, 20.4665),
		// outside the service area
		new Place("Zmaj Jovina", "Stari grad", "Novi Sad", 45.2551, 19.8452),
	};

	private final int port;
	private HttpServer server;
	private final Map<String, User> users = new HashMap<>();
	private final List<Unit> units = new ArrayList<>();
	private final List<Order> orders = new ArrayList<>();
	private final List<Msg> messages = new ArrayList<>();
	private final Map<String, String> firebaseTokens = new HashMap<>();
	private final Map<String, Integer> ekstraIds = new HashMap<>();
	private int nextUserId = 1, nextOrderId = 1, nextMsgId = 1;

	public DispatchServer(int port) {
		this.port = port;
		User ana = addUser("ana@example.com", "secret12", "Ana", "Petrovic", "+381641234567");
		ana.validated = true;
		ana.companyOrders = true;
		addUnit("101", 11, "BG-101-TX", "Skoda Octavia", "Marko Jovanovic", "+381641110101", 44.8150, 20.4600, 4.8);
		addUnit("102", 12, "BG-102-TX", "Toyota Corolla", "Jelena Nikolic", "+381641110102", 44.8050, 20.4700, 4.5);
		addUnit("103", 13, "BG-103-TX", "Dacia Logan", "Nikola Ilic", "+381641110103", 44.8210, 20.4480, 4.2);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18089;
		new DispatchServer(port).start();
		System.out.println("Dispatch stand-in listening on localhost:" + port);
	}

	public void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public void stop() {
		if (server != null) server.stop(0);
	}

	private User addUser(String email, String password, String name, String surname, String phone) {
		User u = new User();
		u.id = nextUserId++;
		u.email = email; u.password = password; u.name = name; u.surname = surname; u.phone = phone;
		users.put(email.toLowerCase(Locale.ROOT), u);
		return u;
	}

	private void addUnit(String code, int idDriver, String plate, String model, String driver, String gsm,
			double lat, double lon, double rating) {
		Unit u = new Unit();
		u.id = units.size() + 1;
		u.vehicleNumber = Integer.parseInt(code);
		u.code = code; u.idDriver = idDriver; u.plate = plate; u.model = model; u.driver = driver; u.gsm = gsm;
		u.lat = lat; u.lon = lon;
		u.startKm = 120000 + 1000 * u.id;
		u.seedRatings = 10;
		u.seedRatingSum = 10 * rating;
		units.add(u);
	}

	// ---- HTTP ----

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		byte[] out;
		String type = "application/json; charset=utf-8";
		int code = 200;
		try {
			synchronized (this) {
				if (path.startsWith(ASMX)) {
					out = json(new JSONObject().put("d", call(path.substring(ASMX.length()), new Req(body))));
				} else if (path.equals("/control/driver")) {
					Req r = new Req(body);
					out = json(new JSONObject().put("d", new JSONObject().put("Status", drive(r.i("idTarget"), r.s("action"), r.s("message")))));
				} else if (path.equals("/control/validate")) {
					User u = users.get(new Req(body).s("email").toLowerCase(Locale.ROOT));
					if (u != null) u.validated = true;
					out = json(new JSONObject().put("d", u != null));
				} else if (path.endsWith("/maps/api/place/autocomplete/json")) {
					// Only the input parameter is read. The key and every other query parameter
					// are ignored, so a request without a valid key still gets predictions here,
					// whereas Google Places answers REQUEST_DENIED.
					out = json(autocomplete(query(ex.getRequestURI().getRawQuery(), "input")));
				} else if (path.equals("/update/version")) {
					out = json(new JSONObject().put("VersionCode", VERSION_CODE)
							.put("Url", "http://localhost:" + server.getAddress().getPort() + "/update/netcab.apk"));
				} else if (path.equals("/update/netcab.apk")) {
					out = APK;
					type = "application/vnd.android.package-archive";
				} else {
					out = "not found".getBytes(StandardCharsets.UTF_8);
					type = "text/plain";
					code = 404;
				}
			}
		} catch (Exception e) {
			out = e.toString().getBytes(StandardCharsets.UTF_8);
			type = "text/plain";
			code = 500;
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	private static byte[] json(Object o) {
		return o.toString().getBytes(StandardCharsets.UTF_8);
	}

	private static String query(String raw, String name) {
		if (raw == null) return "";
		for (String p : raw.split("&")) {
			int eq = p.indexOf('=');
			if (eq > 0 && p.substring(0, eq).equals(name)) return URLDecoder.decode(p.substring(eq + 1), StandardCharsets.UTF_8);
		}
		return "";
	}

	// Request body with keys read case-insensitively; an empty or unreadable body has no keys.
	static class Req {
		final Map<String, Object> m = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

		Req(String body) {
			try {
				JSONObject o = new JSONObject(body.trim().isEmpty() ? "{}" : body);
				for (Iterator<String> it = o.keys(); it.hasNext(); ) {
					String k = it.next();
					m.put(k, o.opt(k));
				}
			} catch (JSONException e) {
				// no keys
			}
		}

		String s(String k) {
			Object v = m.get(k);
			return v == null || v == JSONObject.NULL ? "" : v.toString().trim();
		}

		double d(String k) {
			try {
				return Double.parseDouble(s(k));
			} catch (NumberFormatException e) {
				return Double.NaN;
			}
		}

		int i(String k) {
			double v = d(k);
			return Double.isNaN(v) ? 0 : (int) v;
		}

		boolean b(String k) {
			return s(k).equalsIgnoreCase("true") || s(k).equals("1");
		}

		// "/Date(<epoch ms>)/" or plain epoch ms; 0 when absent
		long date(String k) {
			String v = s(k).replace("/Date(", "").replace(")/", "");
			try {
				return Long.parseLong(v);
			} catch (NumberFormatException e) {
				return 0;
			}
		}
	}

	// ---- web service methods ----

	private Object call(String method, Req r) throws JSONException {
		switch (method) {
			case "Login": return login(r);
			case "Register": return register(r);
			case "AddExistingUserFromSavedData":
			case "AddAppUserLocallyForEkstra": {
				if (!r.s("email").isEmpty() && user(r.s("email")) == null) {
					addUser(r.s("email"), r.s("password"), r.s("name"), r.s("surname"), r.s("phone")).validated = true;
				}
				return ok(0);
			}
			case "AddAnonymousAppUserLocallyForEkstra": {
				Integer id = ekstraIds.get(r.s("imei"));
				if (id == null) ekstraIds.put(r.s("imei"), id = nextUserId++);
				return ok(0).put("EkstraIdAppUser", id);
			}
			case "LogOff": return ok(0);
			case "UpdateUserStatus": return updateUser(r);
			case "ResetPassword": {
				User u = user(r.s("email"));
				return ok(0).put("ResetStatus", u == null ? 2 : u.validated ? 0 : 1);
			}
			case "ResendValidation": {
				User u = user(r.s("email"));
				return ok(0).put("ValidationStatus", u == null ? 2 : u.validated ? 1 : 0);
			}
			case "UserHasCompanyOrders": {
				User u = user(r.s("email"));
				return ok(0).put("UserHasCompanyOrders", u != null && u.companyOrders);
			}
			case "UpdateFirebaseInstanceId": {
				String device = first(r, "androidId", "imei", "deviceId"), token = first(r, "token", "firebaseInstanceId", "instanceId");
				if (!device.isEmpty() && !token.isEmpty()) firebaseTokens.put(device, token);
				return ok(0).put("Success", !device.isEmpty() && !token.isEmpty());
			}
			case "GetData":
			case "GetAllAvailableUnits":
			case "GetAdminData": return units();
			case "GetAvailableTaxiNumber": {
				int free = 0;
				for (Unit u : units) if (u.order == null) free++;
				return ok(0).put("Free", free);
			}
			case "GetInformationAboutUnit": {
				Unit u = unit(r.s("unitId"));
				if (u == null) return ok(0);
				return ok(0).put("UnitCode", u.code).put("VehicleNumber", u.vehicleNumber).put("AverageRating", rating(u))
						.put("Base64EncodedImage", PHOTO).put("DriverName", u.driver).put("CarPlate", u.plate);
			}
			case "GetDriverImage": {
				Unit u = unit(r.s("unitId"));
				return ok(0).put("Base64Image", u == null ? "" : PHOTO);
			}
			case "RequestCategories":
				return ok(0).put("DriverCategories", new JSONArray(DRIVER_CATEGORIES)).put("VehicleCategories", new JSONArray(VEHICLE_CATEGORIES));
			case "AddTarget": return addTarget(r);
			case "CancelOrder": return cancel(r);
			case "GetStatus": return status(r);
			case "GetCanceledTargetStatus": {
				Order o = order(r.i("idTarget"));
				// An order that got no taxi (none took it, or its driver refused) is told as a
				// MobileAppTargetHasNoTaxi reply, HasNoTarget telling "none took it" from "refused".
				if (o == null || o.end.equals("Unhandled") || o.end.equals("Refused"))
					return ok(0).put("HasNoTarget", o == null || o.end.equals("Unhandled"));
				String type = o.status != 0 ? "NotCanceled" : o.end.equals("CancelledByUser") ? "Canceled" : o.end;
				return ok(0).put("TargetCancelType", type);
			}
			case "SendMessageToCurrentDriver": {
				Order o = order(r.i("idTarget"));
				boolean sent = o != null && o.status != 0 && !r.s("message").isEmpty();
				if (sent) message(o, r.s("message"), false);
				return ok(0).put("Success", sent);
			}
			case "GetMessagesForCurrentRide": {
				JSONArray list = new JSONArray();
				for (Msg m : messages) {
					if (m.idTarget == r.i("idTarget")) list.put(new JSONObject().put("IdSms", m.id).put("SmsMessage", m.text).put("FromDriver", m.fromDriver));
				}
				return ok(0).put("MessagingList", list);
			}
			case "RateDriverRideCustomerApp": {
				Order o = order(r.i("idTarget"));
				if (o != null) {
					o.rating = (float) r.d("rating");
					o.note = r.s("note");
				}
				return ok(0);
			}
			case "GetAppUserHistory": return history(r);
			case "GetTarget": return target(order(r.i("idTarget")));
			case "GetDefaultTariff":
				return ok(0).put("IdTariff", 1).put("TariffName", "Gradski").put("PriceKm", PRICE_KM).put("StartFee", START_FEE)
						.put("WaitTimeHour", WAIT_TIME_HOUR).put("IsDefault", true);
			case "ZandraTariff": return zandra(r.d("latStart"), r.d("lonStart"), r.d("latEnd"), r.d("lonEnd"));
			case "GetRouteSummaryBetweenPoints": {
				double a = r.d("startLat"), b = r.d("startLon"), c = r.d("endLat"), e = r.d("endLon");
				double dist = valid(a, b) && valid(c, e) ? km(a, b, c, e) : 0;
				return ok(0).put("StartPoint", valid(a, b) ? nearest(a, b).street : "").put("EndPoint", valid(c, e) ? nearest(c, e).street : "")
						.put("TotalTime", seconds(dist)).put("TotalDistance", (int) Math.round(dist * 1000));
			}
			case "GetRouteBetweenPoints": {
				JSONArray points = new JSONArray();
				if (valid(r.d("startLat"), r.d("startLon")) && valid(r.d("endLat"), r.d("endLon"))) {
					points.put(new JSONObject().put("Lat", r.d("startLat")).put("Lon", r.d("startLon")));
					points.put(new JSONObject().put("Lat", r.d("endLat")).put("Lon", r.d("endLon")));
				}
				return ok(0).put("Points", points);
			}
			case "GetClosestPointDrivingTime": {
				double best = Double.MAX_VALUE;
				for (int i = 1; i <= 5; i++) {
					if (valid(r.d("lat" + i), r.d("lon" + i))) best = Math.min(best, km(r.d("startLat"), r.d("startLon"), r.d("lat" + i), r.d("lon" + i)));
				}
				return best == Double.MAX_VALUE || !valid(r.d("startLat"), r.d("startLon")) ? 0 : seconds(best);
			}
			case "GetNearestAddressByName": {
				JSONArray list = new JSONArray();
				for (Place p : matching(r.s("address"))) list.put(new JSONObject().put("Street", p.street).put("Lat", p.lat).put("Lon", p.lon));
				return list;
			}
			case "GetActiveVehicles": return activeVehicles(r);
			case "GetActiveTargetsByDriver": {
				JSONArray list = new JSONArray();
				Unit u = driver(r.i("idDriver"));
				if (u != null && u.order != null) {
					Order o = u.order;
					list.put(new JSONObject().put("IdTarget", o.id).put("Address", o.address).put("Destination", o.destination)
							.put("NumberOfCustomers", o.people).put("Price", fare(o)).put("Status", o.status));
				}
				return ok(0).put("ActiveRideList", list);
			}
			case "GetDriverShiftStatistic": return shift(driver(r.i("idDriver")));
			default: throw new IllegalArgumentException("unknown web method " + method);
		}
	}

	private static JSONObject ok(int loginStatus) throws JSONException {
		return new JSONObject().put("LoginStatus", loginStatus);
	}

	private static String first(Req r, String... keys) {
		for (String k : keys) if (!r.s(k).isEmpty()) return r.s(k);
		return "";
	}

	private User user(String email) {
		return users.get(email.toLowerCase(Locale.ROOT));
	}

	// 0 ok, 2 not validated, 3 wrong e-mail or password
	private int loginStatus(Req r) {
		User u = user(r.s("email"));
		if (u == null || !u.password.equals(r.s("password"))) return 3;
		return u.validated ? 0 : 2;
	}

	// Whose orders a request means: the user when the e-mail is given and the credentials hold, else the
	// device (imei) when anonymous orders are enabled; null when neither.
	private String owner(Req r) {
		if (!r.s("email").isEmpty()) return loginStatus(r) == 0 ? "u:" + r.s("email").toLowerCase(Locale.ROOT) : null;
		return r.b("enableAnonymousOrders") && !r.s("imei").isEmpty() ? "i:" + r.s("imei") : null;
	}

	private JSONObject login(Req r) throws JSONException {
		int status = loginStatus(r);
		User u = user(r.s("email"));
		if (status != 0) return ok(status).put("Name", "").put("Lastname", "").put("Phone", "").put("IdAppUser", 0);
		return ok(0).put("Name", u.name).put("Lastname", u.surname).put("Phone", u.phone).put("IdAppUser", u.id);
	}

	private JSONObject register(Req r) throws JSONException {
		String email = r.s("email");
		int status;
		if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") || r.s("password").length() < 6 || r.s("name").isEmpty()) status = 1;
		else if (user(email) != null) status = 2;
		else {
			addUser(email, r.s("password"), r.s("name"), r.s("surname"), r.s("phone"));
			status = 0;
		}
		return ok(0).put("RegisterStatus", status);
	}

	private JSONObject updateUser(Req r) throws JSONException {
		User u = user(r.s("oldEmail"));
		if (u == null || !u.password.equals(r.s("oldPassword"))) return ok(3).put("UserStatus", 1);
		String email = r.s("newEmail");
		if (!email.isEmpty() && user(email) != null && user(email) != u) return ok(0).put("UserStatus", 2);
		if (!email.isEmpty()) {
			users.remove(u.email.toLowerCase(Locale.ROOT));
			u.email = email;
			users.put(email.toLowerCase(Locale.ROOT), u);
		}
		if (!r.s("newPassword").isEmpty()) u.password = r.s("newPassword");
		if (!r.s("name").isEmpty()) u.name = r.s("name");
		if (!r.s("surname").isEmpty()) u.surname = r.s("surname");
		if (!r.s("phone").isEmpty()) u.phone = r.s("phone");
		return ok(0).put("UserStatus", 0);
	}

	// ---- units ----

	private JSONArray units() throws JSONException {
		JSONArray list = new JSONArray();
		for (Unit u : units) {
			list.put(new JSONObject().put("Id", u.id).put("Lat", u.lat).put("Lon", u.lon).put("Title", u.code)
					.put("Info", u.model + " " + u.plate).put("Type", 0).put("Status", unitStatus(u))
					.put("Position", nearest(u.lat, u.lon).street).put("Imsi", "").put("IdAlternateHost", 0));
		}
		return list;
	}

	// 0 free, 2 on the way to or waiting at a pickup, 3 with a customer
	private static int unitStatus(Unit u) {
		return u.order == null ? 0 : u.order.status == 3 ? 3 : 2;
	}

	private Unit unit(String code) {
		for (Unit u : units) if (u.code.equals(code)) return u;
		return null;
	}

	private Unit driver(int idDriver) {
		for (Unit u : units) if (u.idDriver == idDriver) return u;
		return null;
	}

	private double rating(Unit u) {
		double sum = u.seedRatingSum;
		int n = u.seedRatings;
		for (Order o : orders) {
			if (o.unit == u && o.rating > 0) {
				sum += o.rating;
				n++;
			}
		}
		return Math.round(sum / n * 100) / 100.0;
	}

	private JSONObject activeVehicles(Req r) throws JSONException {
		int status = loginStatus(r);
		JSONArray list = new JSONArray();
		for (Unit u : units) {
			if (status != 0) break;
			list.put(new JSONObject().put("IdVehicle", u.id).put("VehicleNumber", u.vehicleNumber).put("IdDriver", u.idDriver)
					.put("Status", unitStatus(u)).put("TargetsInProcessCount", u.order == null ? 0 : 1).put("DriverName", u.driver)
					.put("ZoneName", nearest(u.lat, u.lon).area).put("CurrentAddress", u.order == null ? "" : u.order.address)
					.put("CurrentDestination", u.order == null ? "" : u.order.destination));
		}
		return ok(status).put("ActiveVehicleList", list);
	}

	private JSONObject shift(Unit u) throws JSONException {
		double taken = 0, paid = 0, purchase = 0;
		int done = 0, dispatched = 0, refused = 0, cancelled = 0, purchases = 0;
		for (Order o : orders) {
			if (u == null || o.unit != u) continue;
			dispatched++;
			if (o.end.equals("Done")) {
				done++;
				taken += tripKm(o);
				if (o.companyOrder) {
					purchases++;
					purchase += fare(o);
				} else paid += fare(o);
			}
			if (o.end.equals("Refused")) refused++;
			if (o.end.equals("CancelledByUser")) cancelled++;
		}
		double start = u == null ? 0 : u.startKm, travelled = u == null ? 0 : u.travelledKm;
		return ok(0).put("TaximeterStartKm", round(start)).put("TaximeterEndKm", round(start + travelled))
				.put("TotalDistanceTravelled", round(travelled)).put("TakenDistanceTravelled", round(taken))
				.put("DoneJobsCount", done).put("DispatchedJobsCount", dispatched).put("StreetPickupCount", 0).put("AuctionCount", 0)
				.put("RefusedJobCount", refused).put("CancelledJobCount", cancelled).put("MaxSpeed", travelled > 0 ? CITY_KMH : 0)
				.put("LateJobsCount", 0).put("TotalPaid", round(paid)).put("PurchaseOrderCount", purchases).put("TotalPurchaseOrder", round(purchase));
	}

	private void moveUnit(Unit u, double lat, double lon) {
		if (!valid(lat, lon)) return;
		u.travelledKm += km(u.lat, u.lon, lat, lon);
		u.lat = lat;
		u.lon = lon;
	}

	// ---- orders ----

	private Order order(int id) {
		for (Order o : orders) if (o.id == id) return o;
		return null;
	}

	private JSONObject addTarget(Req r) throws JSONException {
		String owner = owner(r);
		int login = r.s("email").isEmpty() ? (owner == null ? 3 : 0) : loginStatus(r);
		JSONObject reply = ok(login).put("IdTarget", 0).put("TargetTimeOfArrival", "");
		if (owner == null) return reply.put("TargetStatus", 1);
		double lat = r.d("lat"), lon = r.d("lon");
		if (!valid(lat, lon) || km(DEFAULT_LAT, DEFAULT_LON, lat, lon) > SERVICE_KM) return reply.put("TargetStatus", 2);
		Order o = new Order();
		o.id = nextOrderId++;
		o.owner = owner;
		o.address = r.s("address");
		o.lat = lat;
		o.lon = lon;
		o.destination = r.s("destinationAddress");
		o.dlat = r.d("destinationLat");
		o.dlon = r.d("destinationLon");
		o.people = r.i("numberOfPeople");
		o.kids = r.i("numberOfKids");
		o.remark = r.s("remark");
		o.preorder = r.b("preorder");
		o.bookAt = r.date("bookAtTime");
		o.companyOrder = r.b("enableCompanyOrders") && r.b("companyOrder");
		o.requestedUnit = r.s("unitId");
		o.created = System.currentTimeMillis();
		orders.add(o);
		Unit near = nearestFree(o);
		return reply.put("TargetStatus", 0).put("IdTarget", o.id).put("TargetTimeOfArrival", near == null ? "" : mmss(seconds(km(near.lat, near.lon, lat, lon))));
	}

	private Unit nearestFree(Order o) {
		Unit best = null;
		for (Unit u : units) {
			if (u.order == null && (best == null || km(u.lat, u.lon, o.lat, o.lon) < km(best.lat, best.lon, o.lat, o.lon))) best = u;
		}
		return best;
	}

	// The order a request means: the newest one of its owner that is active, or that has ended and was not yet reported.
	private Order current(Req r) {
		String owner = owner(r);
		for (int i = orders.size() - 1; owner != null && i >= 0; i--) {
			Order o = orders.get(i);
			if (o.owner.equals(owner) && (o.status != 0 || !o.reported)) return o;
		}
		return null;
	}

	private JSONObject cancel(Req r) throws JSONException {
		Order o = current(r);
		int login = r.s("email").isEmpty() ? 0 : loginStatus(r);
		if (o == null || o.status == 0) return ok(login).put("CancelOrderStatus", 1);
		end(o, "CancelledByUser");
		return ok(login).put("CancelOrderStatus", 0);
	}

	private void end(Order o, String how) {
		o.status = 0;
		o.end = how;
		if (o.unit != null) o.unit.order = null;
	}

	private JSONObject status(Req r) throws JSONException {
		Order o = current(r);
		int login = r.s("email").isEmpty() ? 0 : loginStatus(r);
		JSONObject reply = ok(login).put("Status", o == null ? 0 : o.status).put("IdTarget", o == null ? 0 : o.id);
		Unit u = o == null || o.status == 0 ? null : o.unit;
		if (o != null && o.status == 0) o.reported = true;
		JSONArray list = new JSONArray();
		for (Msg m : messages) {
			if (o != null && m.idTarget == o.id && m.fromDriver) list.put(new JSONObject().put("IdSms", m.id).put("SmsMessage", m.text));
		}
		String eta = "";
		if (u != null) {
			boolean toDestination = o.status == 3 && valid(o.dlat, o.dlon);
			eta = o.status == 3 && !toDestination ? "" : mmss(seconds(km(u.lat, u.lon, toDestination ? o.dlat : o.lat, toDestination ? o.dlon : o.lon)));
		}
		return reply.put("UnitId", u == null ? "" : u.code).put("UnitLat", u == null ? 0 : Math.round(u.lat * 1e6))
				.put("UnitLon", u == null ? 0 : Math.round(u.lon * 1e6)).put("DriverName", u == null ? "" : u.driver)
				.put("CarPlate", u == null ? "" : u.plate).put("CarModel", u == null ? "" : u.model).put("Eta", eta)
				.put("DriverAtLocation", o != null && o.status == 2).put("GSM", u == null ? "" : u.gsm).put("MessageList", list);
	}

	private void message(Order o, String text, boolean fromDriver) {
		Msg m = new Msg();
		m.id = nextMsgId++;
		m.idTarget = o.id;
		m.text = text;
		m.fromDriver = fromDriver;
		messages.add(m);
	}

	// The driver's part: moves an order 1 -> 4 -> 2 -> 3 -> 0 or ends it; a step that does not fit leaves it as it is.
	// Answers the order's new status, -1 for an unknown order.
	private int drive(int id, String action, String text) {
		Order o = order(id);
		if (o == null) return -1;
		switch (action) {
			case "accept":
				if (o.status != 1) break;
				Unit u = unit(o.requestedUnit);
				if (u == null || u.order != null) u = nearestFree(o);
				if (u == null) break;
				u.order = o;
				o.unit = u;
				o.status = 4;
				break;
			case "arrive":
				if (o.status != 4) break;
				moveUnit(o.unit, o.lat, o.lon);
				o.status = 2;
				break;
			case "pickup":
				if (o.status != 2) break;
				o.pickedUp = System.currentTimeMillis();
				o.status = 3;
				break;
			case "finish":
				if (o.status != 3) break;
				moveUnit(o.unit, o.dlat, o.dlon);
				o.droppedOff = System.currentTimeMillis();
				end(o, "Done");
				break;
			case "refuse":
				if (o.status == 1 || o.status == 4) end(o, "Refused");
				break;
			case "unhandled":
				if (o.status == 1) end(o, "Unhandled");
				break;
			case "nocustomer":
				if (o.status == 4 || o.status == 2) end(o, "NoCustomer");
				break;
			case "message":
				if (o.status != 0 && !text.isEmpty()) message(o, text, true);
				break;
		}
		return o.status;
	}

	// History status: an active order's own status (1, 4, 2, 3); an ended one 5 done, 6 cancelled by the
	// user, 7 no customer, 8 refused by the driver or nobody took it.
	private JSONArray history(Req r) throws JSONException {
		JSONArray list = new JSONArray();
		String owner = loginStatus(r) == 0 ? "u:" + r.s("email").toLowerCase(Locale.ROOT) : null;
		for (int i = orders.size() - 1; owner != null && i >= 0; i--) {
			Order o = orders.get(i);
			if (!o.owner.equals(owner)) continue;
			int status = o.status != 0 ? o.status : o.end.equals("Done") ? 5 : o.end.equals("CancelledByUser") ? 6 : o.end.equals("NoCustomer") ? 7 : 8;
			list.put(new JSONObject().put("Status", status).put("Street", o.address).put("DispatchAt", "/Date(" + dispatchAt(o) + ")/"));
		}
		return list;
	}

	private static long dispatchAt(Order o) {
		return o.preorder && o.bookAt > 0 ? o.bookAt : o.created;
	}

	private JSONObject target(Order o) throws JSONException {
		if (o == null) return ok(0);
		String ride = o.pickedUp > 0 && o.droppedOff > 0 ? hhmm((int) ((o.droppedOff - o.pickedUp) / 1000)) : "";
		return ok(0).put("IdTarget", o.id).put("Address", o.address).put("Destination", o.destination)
				.put("DispatchAt", text(dispatchAt(o))).put("PickedUpAt", text(o.pickedUp)).put("DropOffAt", text(o.droppedOff))
				.put("RideTime", ride).put("Remark", o.remark).put("NumberOfCustomers", o.people).put("DriverFare", fare(o));
	}

	private static String text(long ms) {
		return ms == 0 ? "" : new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.UK).format(new Date(ms));
	}

	// ---- prices and distances ----

	private static double tripKm(Order o) {
		return valid(o.dlat, o.dlon) ? km(o.lat, o.lon, o.dlat, o.dlon) : 0;
	}

	private static double fare(Order o) {
		return round(START_FEE + PRICE_KM * tripKm(o));
	}

	private static JSONObject zandra(double a, double b, double c, double d) throws JSONException {
		double dist = valid(a, b) && valid(c, d) ? km(a, b, c, d) : 0;
		int inside = 0, steps = 100;
		for (int i = 0; i < steps; i++) {
			double f = (i + 0.5) / steps;
			if (dist > 0 && km(DEFAULT_LAT, DEFAULT_LON, a + (c - a) * f, b + (d - b) * f) <= CITY_ZONE_KM) inside++;
		}
		double in = dist * inside / steps, out = dist - in;
		return ok(0).put("Price", round(START_FEE + PRICE_KM * dist)).put("DistanceInZone", round(in)).put("PriceInZone", round(PRICE_KM * in))
				.put("DistanceOutOfZone", round(out)).put("PriceOutOfZone", round(PRICE_KM * out));
	}

	static boolean valid(double lat, double lon) {
		return !Double.isNaN(lat) && !Double.isNaN(lon) && (lat != 0 || lon != 0);
	}

	static double km(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
		return 6371 * 2 * Math.asin(Math.sqrt(h));
	}

	static int seconds(double km) {
		return (int) Math.round(km / CITY_KMH * 3600);
	}

	// A ride's time as "HH:MM", whole minutes rounded up.
	static String hhmm(int seconds) {
		int min = (seconds + 59) / 60;
		return String.format(Locale.ROOT, "%02d:%02d", min / 60, min % 60);
	}

	// Driving time as "MM:SS", which the app counts down a second at a time.
	static String mmss(int seconds) {
		return String.format(Locale.ROOT, "%02d:%02d", seconds / 60, seconds % 60);
	}

	static double round(double v) {
		return Math.round(v * 100) / 100.0;
	}

	// ---- address book ----

	static Place nearest(double lat, double lon) {
		Place best = ADDRESSES[0];
		for (Place p : ADDRESSES) if (km(lat, lon, p.lat, p.lon) < km(lat, lon, best.lat, best.lon)) best = p;
		return best;
	}

	static List<Place> matching(String text) {
		List<Place> list = new ArrayList<>();
		String t = text.trim().toLowerCase(Locale.ROOT);
		for (Place p : ADDRESSES) if (!t.isEmpty() && p.street.toLowerCase(Locale.ROOT).contains(t)) list.add(p);
		return list;
	}

	// Places matches the whole description, so it also finds streets by their area, which the dispatch server's search does not.
	private static JSONObject autocomplete(String input) throws JSONException {
		JSONArray predictions = new JSONArray();
		String t = input.trim().toLowerCase(Locale.ROOT);
		for (Place p : ADDRESSES) {
			String description = p.description();
			if (t.isEmpty() || !description.toLowerCase(Locale.ROOT).contains(t)) continue;
			predictions.put(new JSONObject().put("description", description)
					.put("place_id", "place-" + (List.of(ADDRESSES).indexOf(p) + 1))
					.put("structured_formatting", new JSONObject().put("main_text", p.street).put("secondary_text", p.area + ", " + p.city)));
		}
		// A missing input gives ZERO_RESULTS with an empty predictions array in this stub, unlike
		// Google Places, which answers INVALID_REQUEST when the input parameter is missing.
		return new JSONObject().put("status", predictions.length() > 0 ? "OK" : "ZERO_RESULTS").put("predictions", predictions);
	}
}
