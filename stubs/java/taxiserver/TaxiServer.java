/*
 * Stand-in for the taxi server (vn-taxi-api), which can't be had here: a small working replacement
 * on 127.0.0.1 that keeps users, codes, vehicles, orders, usual addresses, break records and a version
 * entry in memory and answers each endpoint the app calls from them. The public methods below the
 * endpoints stand for the drivers' side and the operator: tests and the start call them.
 */
package taxiserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Routes each call by the last path segment and answers with a JSON object. A success has rc 0;
 * through fail, an error has rc 1 and an errMsg. An unknown name gives 404, and an unreadable body
 * gives 400. Orders live only in memory and move through numbered states, set by callInfo.do,
 * cancelCall.do and the public driver-side methods. A vehicle counts as busy while one of its
 * orders is in state 2, 3 or 16. Both answer and every public setter take the instance lock.
 */
public class TaxiServer {

	/** Unexpired break records that put a passenger on the blacklist. */
	static final int MAX_BREAKS = 3;
	/** Vehicles within this many metres of a point count as near it. */
	static final double NEAR_METRES = 5000;

	static class Vehicle {
		long vid;
		int lat, lon, carType;
		String lpn, tel, driverName;
	}

	static class Order {
		long id, uid, vid;
		int state, callType, carType, startLat, startLon, endLat, endLon, notifyCarNum, isComplain;
		String startSite, endSite, reserve = "", ct, cancelReason = "";
		double amount;
	}

	private final HttpServer http;
	private final Random random = new Random();
	private final StringBuilder log = new StringBuilder();
	private final Map<String, String> codes = new HashMap<String, String>();
	private final Map<String, Long> users = new HashMap<String, Long>();
	private final Map<Long, Vehicle> vehicles = new LinkedHashMap<Long, Vehicle>();
	private final Map<Long, Order> orders = new LinkedHashMap<Long, Order>();
	private final List<JSONObject> addresses = new ArrayList<JSONObject>();
	private final List<JSONObject> breakRecords = new ArrayList<JSONObject>();
	private String versionName = "null", versionContent = "";
	private byte[] versionFile = new byte[0];
	private long nextOrderId = 1001;

	/** Starts listening on 127.0.0.1 at the port (0: any free one). */
	public TaxiServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/vn-taxi-api/call/", this::handle);
		http.createContext("/vn-taxi-api/download/", exchange -> {
			byte[] file = versionFile;
			exchange.sendResponseHeaders(200, file.length == 0 ? -1 : file.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(file);
			}
		});
		http.start();
	}

	/** The base URL the app takes as ServerURLAddress. */
	public String baseUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/vn-taxi-api/";
	}

	public void stop() {
		http.stop(0);
	}

	/** What the server wrote, the verification codes (standing for the SMS) among it. */
	public synchronized String log() {
		return log.toString();
	}

	private synchronized void log(String line) {
		log.append(line).append('\n');
		System.out.println("[taxi-server] " + line);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String name = path.substring(path.lastIndexOf('/') + 1);
		String reply;
		int status = 200;
		try (InputStream in = exchange.getRequestBody()) {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			in.transferTo(body);
			JSONObject req = new JSONObject(body.toString("UTF-8"));
			JSONObject res = answer(name, req);
			if (res == null) {
				status = 404;
				reply = "";
			} else {
				reply = res.toString();
			}
			log(name + " " + req + " -> " + reply);
		} catch (JSONException e) {
			status = 400;
			reply = "";
		}
		byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().add("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private synchronized JSONObject answer(String name, JSONObject req) throws JSONException {
		JSONObject res = new JSONObject().put("rc", 0);
		switch (name) {
		case "register.do": {
			String tel = req.getString("tel");
			String code = req.optString("code");
			if (code.isEmpty()) {
				// The number is registered when it asks for a code; the reply carries its uid.
				if (!users.containsKey(tel)) {
					users.put(tel, (long) (users.size() + 1));
				}
				// A new request replaces the number's earlier code, and a code is dropped on its
				// first match, so it works once.
				code = String.format("%06d", random.nextInt(1000000));
				codes.put(tel, code);
				log("SMS to " + tel + ": 验证码 " + code);
			} else if (code.equals(codes.get(tel))) {
				codes.remove(tel);
			} else {
				return fail("验证码错误");
			}
			return res.put("uid", users.get(tel));
		}
		case "upCurGps.do": {
			JSONArray list = new JSONArray();
			for (Vehicle v : near(Integer.parseInt(req.getString("lat")), Integer.parseInt(req.getString("lon")), req.optInt("carType", 2))) {
				list.put(new JSONObject().put("lat", v.lat + "").put("lon", v.lon + "").put("vid", v.vid));
			}
			return res.put("totalCount", list.length()).put("list", list);
		}
		case "callInfo.do": {
			String tel = req.getString("tel");
			if (inBlack(tel)) {
				return fail("您已进入黑名单").put("text", "您已进入黑名单，召车失败");
			}
			Order o = new Order();
			o.uid = req.getLong("uid");
			o.startLat = Integer.parseInt(req.getString("startLat"));
			o.startLon = Integer.parseInt(req.getString("startLon"));
			o.endLat = Integer.parseInt(req.getString("endLat"));
			o.endLon = Integer.parseInt(req.getString("endLon"));
			o.startSite = req.getString("startSite");
			o.endSite = req.getString("endSite");
			o.carType = req.getInt("carType");
			o.callType = req.getInt("callType");
			o.ct = now();
			if (o.callType == 1) {
				o.reserve = req.getString("reserve");
				o.state = 0;
			} else {
				// A call for now fails unless a free vehicle of the type is within NEAR_METRES of
				// the start; a booking skips this check and stays in state 0.
				o.notifyCarNum = near(o.startLat, o.startLon, o.carType).size();
				if (o.notifyCarNum == 0) {
					return fail("附近没有空车").put("text", "附近没有空车");
				}
				o.state = 1;
			}
			o.id = nextOrderId++;
			orders.put(o.id, o);
			return res.put("text", "召车成功").put("orderId", o.id);
		}
		case "getOrderInfo.do": {
			Order o = orders.get(req.getLong("orderId"));
			if (o == null) {
				return fail("订单不存在");
			}
			Vehicle v = vehicles.get(o.vid);
			return res.put("id", o.id).put("state", o.state).put("notifyCarNum", o.notifyCarNum)
					.put("lat", o.startLat).put("lon", o.startLon).put("endLat", o.endLat).put("endLon", o.endLon)
					.put("lpn", v == null ? "" : v.lpn).put("tel", v == null ? "" : v.tel).put("vid", o.vid)
					.put("driverName", v == null ? "" : v.driverName).put("driverHeadImg", "")
					.put("carType", o.carType).put("callType", o.callType).put("reserve", o.reserve)
					.put("startSite", o.startSite).put("endSite", o.endSite).put("ct", o.ct);
		}
		case "getOrderState.do": {
			Order o = orders.get(req.getLong("orderId"));
			return o == null ? fail("订单不存在") : res.put("state", o.state);
		}
		case "cancelCall.do": {
			Order o = orders.get(req.getLong("orderId"));
			int reason = req.getInt("reason");
			// A passenger who did not board may still cancel an order the driver marked boarded.
			if (o == null || o.state > 3 && !(o.state == 16 && reason == 2)) {
				return fail("订单不能取消");
			}
			// For example, an order in state 16 cancelled with reason 2 becomes 37, which is no
			// longer busy, so its vehicle shows up in near again.
			o.state = reason == 2 ? 37 : 39;
			o.cancelReason = reason == 2 ? "司机未接到乘客" : "乘客取消";
			return res;
		}
		case "getVehPosition.do": {
			Vehicle v = vehicles.get(req.getLong("vid"));
			return v == null ? fail("车辆不存在") : res.put("lat", v.lat).put("lon", v.lon);
		}
		case "assess.do": {
			Order o = orders.get(req.getLong("orderId"));
			return o == null ? fail("订单不存在") : res;
		}
		case "complain.do": {
			Order o = orders.get(req.getLong("orderId"));
			if (o == null) {
				return fail("订单不存在");
			}
			o.isComplain = 1;
			return res;
		}
		case "getHisOrderList.do": {
			long uid = req.getLong("uid");
			int size = req.getInt("pageSize"), from = (req.getInt("pageNo") - 1) * size;
			List<Order> mine = new ArrayList<Order>();
			for (Order o : orders.values()) {
				if (o.uid == uid) {
					// Inserting at the front lists the newest order first. With pageNo 2 and
					// pageSize 10, indexes 10 to 19 are taken, and a page past the end gives an
					// empty list, not a failure.
					mine.add(0, o);
				}
			}
			if (mine.isEmpty()) {
				return fail("您还没有行程记录");
			}
			JSONArray list = new JSONArray();
			for (int i = Math.max(0, from); i < Math.min(mine.size(), from + size); i++) {
				Order o = mine.get(i);
				Vehicle v = vehicles.get(o.vid);
				list.put(new JSONObject().put("id", o.id).put("startSite", o.startSite).put("endSite", o.endSite)
						.put("startLon", o.startLon).put("startLat", o.startLat).put("endLon", o.endLon).put("endLat", o.endLat)
						.put("lpn", v == null ? "" : v.lpn).put("cancelReason", o.cancelReason).put("state", o.state)
						.put("amount", o.amount).put("ct", o.ct).put("appOrCall", 0).put("callType", o.callType)
						.put("reserve", o.reserve).put("carType", o.carType).put("isComplain", o.isComplain)
						.put("driverName", v == null ? "" : v.driverName).put("driverHeadImg", ""));
			}
			return res.put("errMsg", "").put("orderList", list);
		}
		case "getUsuallyAddress.do": {
			JSONArray list = new JSONArray();
			for (JSONObject a : addresses) {
				if (a.getLong("uid") == req.getLong("uid")) {
					list.put(a);
				}
			}
			return res.put("errMsg", "").put("list", list);
		}
		case "getBreakRecord.do": {
			String tel = req.getString("tel"), since = req.optString("timestamp", "");
			JSONArray list = new JSONArray();
			for (JSONObject r : breakRecords) {
				if (r.getString("tel").equals(tel)) {
					// The ct strings compare as text, which follows time order only when both use
					// the yyyy-MM-dd HH:mm:ss form of now.
					if (r.getString("ct").compareTo(since) > 0) {
						list.put(r);
					}
				}
			}
			// The app reads inBlack 0 as "on the blacklist".
			return res.put("errMsg", "").put("count", MAX_BREAKS).put("inBlack", inBlack(tel) ? 0 : 1)
					.put("timestamp", now()).put("recordList", list);
		}
		case "version.do":
			return res.put("errMsg", "").put("versionName", versionName).put("content", versionContent)
					.put("forced", 0).put("path", baseUrl() + "download/passenger.apk");
		default:
			return null;
		}
	}

	private static JSONObject fail(String errMsg) throws JSONException {
		return new JSONObject().put("rc", 1).put("errMsg", errMsg);
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** MAX_BREAKS unexpired break records put a passenger on the blacklist. */
	private boolean inBlack(String tel) throws JSONException {
		int count = 0;
		for (JSONObject r : breakRecords) {
			if (r.getString("tel").equals(tel) && r.getInt("flag") == 0) {
				count++;
			}
		}
		return count >= MAX_BREAKS;
	}

	/** Free vehicles of the car type (2: any) near the point, in degrees × 1e6. */
	private List<Vehicle> near(int lat, int lon, int carType) {
		List<Vehicle> list = new ArrayList<Vehicle>();
		for (Vehicle v : vehicles.values()) {
			if ((carType == 2 || v.carType == carType) && !busy(v.vid) && metres(lat, lon, v.lat, v.lon) <= NEAR_METRES) {
				list.add(v);
			}
		}
		return list;
	}

	private boolean busy(long vid) {
		for (Order o : orders.values()) {
			if (o.vid == vid && (o.state == 2 || o.state == 3 || o.state == 16)) {
				return true;
			}
		}
		return false;
	}

	static double metres(int lat1, int lon1, int lat2, int lon2) {
		double r = Math.PI / 180 / 1e6;
		// Uses a flat approximation: degrees × 1e6 become radians, and longitude shrinks by the
		// cosine of the first latitude. For example, a latitude gap of 45000 is about 5004 m, just
		// past NEAR_METRES.
		double dLat = (lat2 - lat1) * r, dLon = (lon2 - lon1) * r * Math.cos(lat1 * r);
		return 6371000 * Math.sqrt(dLat * dLat + dLon * dLon);
	}

	private Order order(long orderId) {
		Order o = orders.get(orderId);
		if (o == null) {
			throw new IllegalArgumentException("no order " + orderId);
		}
		return o;
	}

	// ---- the drivers' side and the operator ----

	/** Places (or moves) a vehicle; carType 0 网约车, 1 出租车. */
	public synchronized void placeVehicle(long vid, double lat, double lon, int carType, String lpn, String tel, String driverName) {
		Vehicle v = vehicles.containsKey(vid) ? vehicles.get(vid) : new Vehicle();
		v.vid = vid;
		v.lat = (int) Math.round(lat * 1e6);
		v.lon = (int) Math.round(lon * 1e6);
		v.carType = carType;
		v.lpn = lpn;
		v.tel = tel;
		v.driverName = driverName;
		vehicles.put(vid, v);
	}

	/** A driver takes the order: state 2 for a call now, 3 for a booked one. */
	public synchronized void accept(long orderId, long vid) {
		Order o = order(orderId);
		o.vid = vid;
		o.state = o.callType == 1 ? 3 : 2;
	}

	public synchronized void board(long orderId) {
		order(orderId).state = 16;
	}

	public synchronized void finish(long orderId, double amount) {
		Order o = order(orderId);
		o.amount = amount;
		o.state = 17;
	}

	/** The driver side ends the order: 33–38 driver side, 40 no driver answered, 41 answer window over. */
	public synchronized void setState(long orderId, int state) {
		order(orderId).state = state;
	}

	public synchronized void addUsualAddress(long uid, int id, String type, String title, String decription, double latitude, double longitude) {
		try {
			addresses.add(new JSONObject().put("IDa", id).put("uid", uid).put("type", type).put("title", title)
					.put("decription", decription).put("latitude", latitude).put("longitude", longitude));
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** A break record; flag 0 unexpired, 1 expired; reason 1..4. */
	public synchronized void addBreakRecord(long id, String tel, int flag, int reason, String lpn, String ct, String startSite, String endSite) {
		try {
			breakRecords.add(new JSONObject().put("id", id).put("tel", tel).put("flag", flag).put("reason", reason)
					.put("lpn", lpn).put("type", 1).put("ct", ct).put("startSite", startSite).put("endSite", endSite).put("appOrCall", 0));
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** The version the server offers, and the file it serves for it. */
	public synchronized void setVersion(String versionName, String content, byte[] file) {
		this.versionName = versionName;
		this.versionContent = content;
		this.versionFile = file;
	}
}
