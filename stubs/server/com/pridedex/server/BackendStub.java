/*
 * Stand-in for the PrideDex backend (https://api.example/app/data/<script>.php, and the receipt
 * upload UrlConstant.UPLOAD_TO_SERVER), which can't be had. Written from the app's callers
 * (UserFunctions and the screens that read its replies), not from the real backend. State lives in
 * memory, seeded from backend_data.json beside this file; every reply is computed from the request
 * and that state. It answers on 127.0.0.1 only.
 */
package com.pridedex.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One dispatcher, one method per script. Start it with {@link #start(int)} (port 0 = any free
 * port) or alone with {@link #main(String[])}; point the app at it with the system property
 * pridedex.server = {@link #getBaseUrl()}.
 */
public class BackendStub implements HttpHandler {

	static final String DATA_FILE = "backend_data.json";
	static final String[] NOTE_KEYS = { "new_update_offer_notification", "pending_receipt_notification",
			"receipt_approval_notification", "saving_report_notification", "new_friend_notification",
			"recharge_approval_notification" };
	static final long HOUR = 3600000L;

	static class User {
		int id, balance, earned, profileCount, paybackPoints, invitedBy;
		String mobile, firstName = "", lastName = "", email = "", uCode, shareId;
		String age = "0000-00-00", gender = "3", city = "", income = "";
		String paybackId = "-1", pin = "", gcm = "", verifiedGcm = "", deviceId = "", facebookId = "";
		String networkCode = "0", networkPlan = "-1", location = "";
		boolean verified;
		int[] notes = { 1, 1, 1, 1, 1, 1 };
		Set<Integer> likes = new HashSet<Integer>();
		Map<Integer, String> offersDone = new LinkedHashMap<Integer, String>();
		Set<Integer> challengesDone = new HashSet<Integer>();
		List<String> actions = new ArrayList<String>();
	}

	static class Receipt {
		int id, userId, brandId, offerId, amount, status;
		long time;
		boolean credited;
		List<byte[]> images;
	}

	private final HttpServer server;
	private final JSONObject settings;
	private final JSONObject seed;
	private final Map<Integer, JSONObject> brands = new LinkedHashMap<Integer, JSONObject>();
	private final Map<Integer, JSONObject> offers = new LinkedHashMap<Integer, JSONObject>();
	private final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
	private final Map<Integer, Receipt> receipts = new LinkedHashMap<Integer, Receipt>();
	private final Map<String, String> sms = new HashMap<String, String>();
	private final Map<String, String> codes = new HashMap<String, String>();
	private final Map<String, String> installs = new HashMap<String, String>();
	private final Map<String, String[]> popups = new HashMap<String, String[]>();
	private final Random random = new Random();
	private int nextUserId = 1, nextReceiptId = 1;
	private String registrationRefusal;
	private int showCat = 1;

	private BackendStub(int port) throws IOException, JSONException {
		seed = new JSONObject(readSeed());
		settings = seed.getJSONObject("settings");
		JSONArray arr = seed.getJSONArray("brands");
		for (int i = 0; i < arr.length(); i++)
			brands.put(arr.getJSONObject(i).getInt("brand_id"), arr.getJSONObject(i));
		arr = seed.getJSONArray("offers");
		for (int i = 0; i < arr.length(); i++)
			offers.put(arr.getJSONObject(i).getInt("offer_id"), arr.getJSONObject(i));
		arr = seed.getJSONArray("users");
		for (int i = 0; i < arr.length(); i++) {
			JSONObject s = arr.getJSONObject(i);
			User u = new User();
			u.id = s.getInt("user_id");
			u.mobile = s.getString("mobile");
			u.firstName = s.getString("first_name");
			u.lastName = s.getString("last_name");
			u.uCode = s.getString("u_code");
			u.shareId = "PD" + u.id + "S";
			u.balance = s.getInt("balance");
			u.earned = s.getInt("earned");
			u.email = s.getString("email");
			u.age = s.getString("user_age");
			u.gender = s.getString("gender");
			u.city = s.getString("city");
			u.paybackId = s.getString("payback_id");
			u.pin = s.getString("payback_pin");
			u.paybackPoints = s.getInt("payback_points");
			u.verified = true;
			u.profileCount = 1;
			users.put(u.id, u);
			nextUserId = Math.max(nextUserId, u.id + 1);
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		server.createContext("/", this);
		server.start();
	}

	/** Starts the stand-in on 127.0.0.1; port 0 takes any free port. */
	public static BackendStub start(int port) throws IOException {
		try {
			return new BackendStub(port);
		} catch (JSONException e) {
			throw new IOException("Bad " + DATA_FILE + ": " + e.getMessage());
		}
	}

	public void stop() {
		server.stop(0);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** The value for the system property pridedex.server, e.g. http://127.0.0.1:8765 */
	public String getBaseUrl() {
		return "http://127.0.0.1:" + getPort();
	}

	/** Runs the stand-in alone: port from args[0], 8765 by default. */
	public static void main(String[] args) throws Exception {
		BackendStub stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
		System.out.println("PrideDex backend stand-in at " + stub.getBaseUrl()
				+ " (run the app with -Dpridedex.server=" + stub.getBaseUrl() + ")");
		Thread.sleep(Long.MAX_VALUE);
	}

	private static String readSeed() throws IOException {
		InputStream in = BackendStub.class.getResourceAsStream(DATA_FILE);
		if (in == null)
			in = new FileInputStream(new File(System.getProperty("user.dir"), "stubs/server/com/pridedex/server/" + DATA_FILE));
		return new String(readAll(in), "UTF-8");
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1)
			out.write(buffer, 0, n);
		in.close();
		return out.toByteArray();
	}

	// ---------------------------------------------------------------- for tests (back office, SMS)

	/** The last SMS "sent" to a mobile, e.g. "Your one-time code is 4821.", or null. */
	public synchronized String lastSms(String mobile) {
		return sms.get(mobile);
	}

	/** The one-time code in the last SMS to a mobile, or null. */
	public synchronized String lastCode(String mobile) {
		String text = sms.get(mobile);
		Matcher m = text == null ? null : Pattern.compile("one-time code is (\\d+)").matcher(text);
		return m != null && m.find() ? m.group(1) : null;
	}

	/** Adds a verified user with a filled profile and a PAYBACK card; returns the user_id. */
	public synchronized int addUser(String mobile, String firstName, int balance) {
		User u = newUser(mobile);
		u.firstName = firstName;
		u.lastName = "Test";
		u.email = mobile + "@mail.example";
		u.age = "1990-01-01";
		u.gender = "1";
		u.balance = balance;
		u.verified = true;
		u.profileCount = 1;
		enrolPayback(u);
		return u.id;
	}

	/** The user_id registered for a mobile, or -1. */
	public synchronized int userId(String mobile) {
		User u = byMobile(mobile);
		return u == null ? -1 : u.id;
	}

	public synchronized String uCode(int userId) {
		User u = users.get(userId);
		return u == null ? null : u.uCode;
	}

	public synchronized int balance(int userId) {
		User u = users.get(userId);
		return u == null ? 0 : u.balance;
	}

	/** The user_response actions a user sent, oldest first. */
	public synchronized List<String> userActions(int userId) {
		User u = users.get(userId);
		return u == null ? new ArrayList<String>() : new ArrayList<String>(u.actions);
	}

	/** The last location_tracker report of a user, "city,state,lat,lng", or "". */
	public synchronized String location(int userId) {
		User u = users.get(userId);
		return u == null ? "" : u.location;
	}

	/** What offer_completed stored for a user's offer, "poll_selection|given_answer", or null. */
	public synchronized String offerAnswers(int userId, int offerId) {
		User u = users.get(userId);
		return u == null ? null : u.offersDone.get(offerId);
	}

	/** The newest receipt of a user, or -1. */
	public synchronized int lastReceiptId(int userId) {
		int last = -1;
		for (Receipt r : receipts.values())
			if (r.userId == userId)
				last = r.id;
		return last;
	}

	/** The first image stored with a receipt, or null. */
	public synchronized byte[] receiptImage(int receiptId) {
		Receipt r = receipts.get(receiptId);
		return r == null || r.images.isEmpty() ? null : r.images.get(0);
	}

	/** Every image stored with a receipt, in the order received, or null. */
	public synchronized List<byte[]> receiptImages(int receiptId) {
		Receipt r = receipts.get(receiptId);
		return r == null ? null : r.images;
	}

	/** Receipt state: 0 pending, 1 approved, 2 rejected; -1 for no such receipt. */
	public synchronized int receiptStatus(int receiptId) {
		Receipt r = receipts.get(receiptId);
		return r == null ? -1 : r.status;
	}

	/** Back office: approves a receipt and credits its cashback once. */
	public synchronized boolean approveReceipt(int receiptId) {
		Receipt r = receipts.get(receiptId);
		if (r == null)
			return false;
		r.status = 1;
		if (!r.credited) {
			r.credited = true;
			credit(users.get(r.userId), r.amount);
		}
		checkChallenges(users.get(r.userId));
		return true;
	}

	/** Back office: rejects a receipt (the user may upload it again). */
	public synchronized boolean rejectReceipt(int receiptId) {
		Receipt r = receipts.get(receiptId);
		if (r == null)
			return false;
		r.status = 2;
		return true;
	}

	/**
	 * Adds {popup: {header, message}} to the replies of a script that screens read it from
	 * (get_all_categories_test, get_all_brand, get_user_balance); a null header removes it.
	 */
	public synchronized void setPopup(String script, String header, String message) {
		if (header == null)
			popups.remove(script);
		else
			popups.put(script, new String[] { header, message });
	}

	/** Back office: user_register_new refuses every request with this message; null opens it. */
	public synchronized void closeRegistration(String message) {
		registrationRefusal = message;
	}

	/** Back office: the show_cat that login replies carry (1 categories, 0 the brand list). */
	public synchronized void setShowCat(int value) {
		showCat = value;
	}

	// ---------------------------------------------------------------- HTTP

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		String reply;
		try {
			byte[] body = readAll(exchange.getRequestBody());
			Map<String, String> p = new HashMap<String, String>();
			List<byte[]> files = new ArrayList<byte[]>();
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.toLowerCase().startsWith("multipart/form-data"))
				parseMultipart(body, type, p, files);
			else
				parseForm(new String(body, "UTF-8"), p, files);
			String path = exchange.getRequestURI().getPath();
			// Only the last path segment counts, so the directory part of the URL is ignored; for
			// example /x/y/get_offers.php and /get_offers run the same script, unlike a web server
			// that serves each .php file from its own path.
			String script = path.substring(path.lastIndexOf('/') + 1).replace(".php", "");
			JSONObject json = dispatch(script, p, files);
			if (json == null) {
				status = 404;
				json = new JSONObject().put("success", 0).put("message", "No script " + path);
			}
			reply = json.toString();
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			reply = "{\"success\":0,\"message\":\"" + e.getClass().getSimpleName() + "\"}";
		}
		byte[] bytes = reply.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	/** Form fields; a field whose name starts with "image" holds a base64 image. */
	private static void parseForm(String body, Map<String, String> p, List<byte[]> files) throws IOException {
		for (String pair : body.split("&")) {
			if (pair.length() == 0)
				continue;
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
			if (key.startsWith("image"))
				files.add(Base64.getMimeDecoder().decode(value));
			else
				p.put(key, value);
		}
	}

	/** multipart/form-data: parts with a filename are files, the others fields. */
	private static void parseMultipart(byte[] body, String type, Map<String, String> p, List<byte[]> files)
			throws IOException {
		Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
		if (!b.find())
			return;
		String all = new String(body, "ISO-8859-1");
		for (String part : all.split(Pattern.quote("--" + b.group(1)))) {
			int end = part.indexOf("\r\n\r\n");
			if (end < 0)
				continue;
			String headers = part.substring(0, end);
			String content = part.substring(end + 4);
			if (content.endsWith("\r\n"))
				content = content.substring(0, content.length() - 2);
			Matcher name = Pattern.compile("(?i)[; ]name=\"([^\"]*)\"").matcher(headers);
			if (!name.find())
				continue;
			if (Pattern.compile("(?i)filename=\"").matcher(headers).find())
				files.add(content.getBytes("ISO-8859-1"));
			else
				p.put(name.group(1), new String(content.getBytes("ISO-8859-1"), "UTF-8"));
		}
	}

	private synchronized JSONObject dispatch(String script, Map<String, String> p, List<byte[]> files)
			throws JSONException {
		switch (script) {
		case "user_register_new": return userRegisterNew(p);
		case "verified_user": return verifiedUser(p, false);
		case "facebook_verified_user": return verifiedUser(p, true);
		case "version_check": return versionCheck(p);
		case "get_user_balance": return getUserBalance(p);
		case "get_user_details": return getUserDetails(p);
		case "submit_user_details": return submitUserDetails(p);
		case "get_notification_details": return getNotificationDetails(p);
		case "setting_notification": return settingNotification(p);
		case "get_all_categories_test": return getAllCategories(p);
		case "get_all_brand": return getAllBrand(p);
		case "get_brand_details": return getBrandDetails(p);
		case "user_like": return userLike(p);
		case "get_offers": return getOffers(p);
		case "offer_completed": return offerCompleted(p);
		case "multi_upload": return multiUpload(p);
		case "disabled_brand": return disabledBrand(p);
		case "get_all_uploaded_receipts": return getAllUploadedReceipts(p);
		case "get_receipt_details": return getReceiptDetails(p);
		case "get_challenges": return getChallenges(p);
		case "leaderBoard": return leaderBoard(p);
		case "invite_friend_link": return inviteFriendLink(p);
		case "get_network_detail": return getNetworkDetail(p);
		case "get_circles": return getCircles(p);
		case "get_plans": return getPlans(p);
		case "redeem_cash_new": return redeemCash(p);
		case "redeem_payback_points": return redeemPayback(p);
		case "get_payback_points": return getPaybackPoints(p);
		case "register_payback_user": return registerPayback(p);
		case "user_response": return simpleUserCall(p, "user_action");
		case "user_gcm": return simpleUserCall(p, "gcm_id");
		case "location_tracker": return simpleUserCall(p, "lat");
		case "installed_user": return installedUser(p);
		case "UploadToServerDuplicate": return uploadReceipt(p, files);
		default: return null;
		}
	}

	// ---------------------------------------------------------------- helpers

	private static int num(Map<String, String> p, String key, int def) {
		try {
			return Integer.parseInt(p.get(key).trim());
		} catch (Exception e) {
			return def;
		}
	}

	private static String str(Map<String, String> p, String key) {
		String v = p.get(key);
		return v == null ? "" : v;
	}

	private User byMobile(String mobile) {
		for (User u : users.values())
			if (u.mobile.equals(mobile))
				return u;
		return null;
	}

	/** The user named by user_id whose u_code matches, or null. */
	private User auth(Map<String, String> p) {
		User u = users.get(num(p, "user_id", -1));
		return u != null && u.uCode.equals(p.get("u_code")) ? u : null;
	}

	private static JSONObject authFailed() throws JSONException {
		return new JSONObject().put("auth_user", "0").put("success", 0).put("message", "Authentication failed");
	}

	private static JSONObject ok() throws JSONException {
		return new JSONObject().put("auth_user", "1").put("success", 1);
	}

	private static JSONObject fail(String message) throws JSONException {
		return new JSONObject().put("success", 0).put("message", message);
	}

	private JSONObject withPopup(String script, JSONObject reply) throws JSONException {
		String[] popup = popups.get(script);
		if (popup != null)
			reply.put("popup", new JSONObject().put("header", popup[0]).put("message", popup[1]));
		return reply;
	}

	private String hex(int length) {
		StringBuilder s = new StringBuilder();
		while (s.length() < length)
			s.append(Integer.toHexString(random.nextInt(16)));
		return s.toString();
	}

	private User newUser(String mobile) {
		User u = new User();
		u.id = nextUserId++;
		u.mobile = mobile;
		u.uCode = hex(16);
		u.shareId = "PD" + u.id + hex(4).toUpperCase();
		users.put(u.id, u);
		return u;
	}

	/**
	 * Only stores the text for lastSms and lastCode and prints it to standard output; no message
	 * reaches the phone, so a test or tester must read the one-time code through lastCode or the
	 * console.
	 */
	private void sendSms(String mobile, String text) {
		sms.put(mobile, text);
		System.out.println("SMS from AD-FYDAPP to " + mobile + ": " + text);
	}

	private void sendCode(String mobile) {
		String code = String.valueOf(1000 + random.nextInt(9000));
		codes.put(mobile, code);
		sendSms(mobile, "Your one-time code is " + code + ".");
	}

	private void enrolPayback(User u) {
		if (!u.paybackId.equals("-1"))
			return;
		u.paybackId = "7000" + String.format("%012d", u.id);
		u.pin = String.valueOf(1000 + random.nextInt(9000));
		sendSms(u.mobile, "Your PAYBACK PIN is " + u.pin + ".");
	}

	private void credit(User u, int amount) {
		u.balance += amount;
		u.earned += amount;
	}

	private String name(User u) {
		return (u.firstName + " " + u.lastName).trim();
	}

	private List<JSONObject> offersOf(int brandId) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject o : offers.values())
			if (o.getInt("brand_id") == brandId)
				list.add(o);
		return list;
	}

	private int doneCount(User u, int brandId) throws JSONException {
		int n = 0;
		if (u != null)
			for (Integer id : u.offersDone.keySet())
				if (offers.get(id).getInt("brand_id") == brandId)
					n++;
		return n;
	}

	private Receipt latestReceipt(int userId, int brandId) {
		Receipt last = null;
		for (Receipt r : receipts.values())
			if (r.userId == userId && r.brandId == brandId)
				last = r;
		return last;
	}

	/** Hours until the next receipt of a brand may be uploaded (rejected receipts don't count). */
	private int hoursToNextUpload(User u, int brandId) {
		long last = 0;
		for (Receipt r : receipts.values())
			if (r.userId == u.id && r.brandId == brandId && r.status != 2)
				last = Math.max(last, r.time);
		long wait = last + settings.optInt("upload_interval_hours") * HOUR - System.currentTimeMillis();
		return last == 0 || wait <= 0 ? 0 : (int) ((wait + HOUR - 1) / HOUR);
	}

	private boolean pending(User u, int brandId) {
		Receipt r = latestReceipt(u.id, brandId);
		return r != null && r.status == 0;
	}

	/** Why a user can't upload a receipt of a brand now ({success_code, message}), or null. */
	private String[] uploadBlock(User u, JSONObject brand) throws JSONException {
		int id = brand.getInt("brand_id");
		String name = brand.getString("brand_name");
		int missing = brand.getInt("min_actions") - doneCount(u, id);
		if (missing > 0)
			return new String[] { "1", "Complete " + missing + " more offer(s) of " + name + " to upload a receipt." };
		if (pending(u, id))
			return new String[] { "0", "Your receipt for " + name + " is waiting for approval." };
		int hours = hoursToNextUpload(u, id);
		if (hours > 0)
			return new String[] { "0", "You can upload your next receipt for " + name + " in " + hours + " hours." };
		return null;
	}

	private int challengeCount(User u, String counts) {
		int n = 0;
		for (Receipt r : receipts.values())
			if (r.userId == u.id && (counts.equals("approved") ? r.status == 1 : r.status != 2))
				n++;
		return n;
	}

	/** Credits the reward of each challenge the user has just reached. */
	private void checkChallenges(User u) {
		JSONArray arr = seed.optJSONArray("challenges");
		for (int i = 0; i < arr.length(); i++) {
			JSONObject c = arr.optJSONObject(i);
			if (!u.challengesDone.contains(c.optInt("id"))
					&& challengeCount(u, c.optString("counts")) >= c.optInt("instance")) {
				u.challengesDone.add(c.optInt("id"));
				credit(u, c.optInt("reward"));
			}
		}
	}

	// ---------------------------------------------------------------- login and profile

	/**
	 * Three request forms: registerUser and skipRegisterUser (loginName, mobileNumber, ...; an SMS
	 * code goes to the mobile) and registerSkippedUser (mobileNumber, user_id, gcm_id: the login
	 * popup, which ties the mobile to the skipped user or logs in the mobile's user).
	 */
	private JSONObject userRegisterNew(Map<String, String> p) throws JSONException {
		String mobile = str(p, "mobileNumber");
		if (registrationRefusal != null)
			return fail(registrationRefusal);
		if (mobile.length() == 0)
			return fail("Mobile number missing").put("user_id", 0);
		User u = byMobile(mobile);
		boolean old = u != null;
		if (!p.containsKey("loginName")) {
			if (u == null) {
				u = users.get(num(p, "user_id", -1));
				if (u == null)
					u = newUser(mobile);
				u.mobile = mobile;
			}
			u.gcm = str(p, "gcm_id");
		} else {
			if (u == null) {
				u = newUser(mobile);
				u.firstName = str(p, "loginName");
				u.lastName = str(p, "last_name");
				u.email = str(p, "email_id");
				u.deviceId = str(p, "device_id");
				for (User r : users.values())
					if (r != u && r.shareId.equals(p.get("referral_code")))
						u.invitedBy = r.id;
			}
			u.gcm = str(p, "gcm_reg_id");
			sendCode(mobile);
		}
		return new JSONObject().put("success", 1).put("user_id", u.id).put("share_id", u.shareId)
				.put("old_user", old ? 1 : 0).put("mob_no", u.mobile).put("gcm_reg_id", u.verifiedGcm)
				.put("u_code", u.uCode).put("show_cat", showCat)
				.put("message", old ? "Welcome back" : "Registered");
	}

	/**
	 * verified_user: resend=1 (user_id, u_code) sends a new code; smscode with user_id and u_code
	 * checks it; smscode with mobileNumber (and facebook_verified_user) checks it for the number
	 * screen, where smscode -1 lets the user in unverified.
	 */
	private JSONObject verifiedUser(Map<String, String> p, boolean facebook) throws JSONException {
		if (p.containsKey("mobileNumber")) {
			User u = users.get(num(p, "user_id", -1));
			if (u == null || !u.mobile.equals(p.get("mobileNumber")))
				return fail("Unknown user").put("user_id", 0).put("profile_count", 0);
			String code = str(p, "smscode");
			boolean match = code.equals(codes.get(u.mobile));
			if (!match && !code.equals("-1"))
				return fail("Wrong code").put("user_id", u.id).put("profile_count", u.profileCount);
			if (match) {
				codes.remove(u.mobile);
				u.verified = true;
				u.verifiedGcm = str(p, "gcm_reg_id");
			}
			if (facebook) {
				u.firstName = str(p, "user_name");
				u.email = str(p, "user_email");
				u.age = str(p, "user_age");
				u.city = str(p, "user_city");
				u.gender = str(p, "user_gender");
				u.facebookId = str(p, "facebook_id");
			}
			return new JSONObject().put("success", 1).put("user_id", u.id).put("profile_count", u.profileCount)
					.put("show_cat", showCat).put("u_code", u.uCode);
		}
		User u = auth(p);
		if (u == null)
			return authFailed();
		if (p.containsKey("resend")) {
			sendCode(u.mobile);
			return ok().put("message", "Code sent");
		}
		if (!str(p, "smscode").equals(codes.get(u.mobile)))
			return ok().put("success", 0).put("u_code", u.uCode).put("message", "Wrong code");
		codes.remove(u.mobile);
		u.verified = true;
		return ok().put("u_code", u.uCode);
	}

	private JSONObject versionCheck(Map<String, String> p) throws JSONException {
		User u = users.get(num(p, "user_id", -1));
		if (u == null)
			return fail("Unknown user").put("is_profile_filled", 0);
		boolean card = !u.paybackId.equals("-1");
		return new JSONObject().put("success", 1).put("is_profile_filled", u.profileCount > 0 ? 1 : 0)
				.put("contact_no", u.mobile).put("number_verification", u.verified ? 1 : 0)
				.put("payback_id", u.paybackId).put("enrolled", card ? 2 : 0)
				.put("balance", u.paybackPoints).put("points_status", 1);
	}

	private JSONObject getUserBalance(Map<String, String> p) throws JSONException {
		User u = auth(p);
		if (u == null)
			return authFailed();
		return withPopup("get_user_balance", ok().put("amount_balance", u.balance).put("payback_id", u.paybackId)
				.put("profile_filled", u.profileCount > 0 ? 1 : 0).put("is_verified", u.verified ? 1 : 0)
				.put("user_contact", u.mobile));
	}

	private JSONObject getUserDetails(Map<String, String> p) throws JSONException {
		User u = auth(p);
		if (u == null)
			return authFailed();
		return ok().put("profile_update_count", u.profileCount).put("user_name", u.firstName)
				.put("last_name", u.lastName).put("user_email", u.email).put("user_contact", u.mobile)
				.put("user_age", u.age).put("payback_id", u.paybackId).put("gender", u.gender).put("city", u.city)
				.put("amount_balance", u.balance).put("network_code", u.networkCode)
				.put("network_plan", u.networkPlan).put("is_verified", u.verified ? 1 : 0);
	}

	/** success -1: the e-mail belongs to another user. A filled profile gets a PAYBACK card. */
	private JSONObject submitUserDetails(Map<String, String> p) throws JSONException {
		User u = auth(p);
		if (u == null)
			return authFailed();
		String email = str(p, "user_email");
		String contact = str(p, "user_contact");
		for (User o : users.values()) {
			if (o != u && email.length() > 0 && o.email.equalsIgnoreCase(email))
				return ok().put("success", -1).put("message", "Email id already exists");
			if (o != u && o.mobile.equals(contact))
				return ok().put("success", 0).put("message", "Mobile number belongs to another account");
		}
		u.firstName = str(p, "user_name");
		u.lastName = str(p, "last_name");
		u.email = email;
		if (contact.length() > 0 && !contact.equals(u.mobile)) {
			u.mobile = contact;
			u.verified = false;
		}
		u.age = str(p, "user_age");
		u.gender = str(p, "user_gender");
		u.income = str(p, "user_income");
		u.city = str(p, "user_zip");
		if (str(p, "payback_id").matches("\\d{16}"))
			u.paybackId = p.get("payback_id");
		u.profileCount++;
		enrolPayback(u);
		return ok().put("invitee", u.profileCount == 1 && u.invitedBy > 0 ? 1 : 0);
	}

	private JSONObject getNotificationDetails(Map<String, String> p) throws JSONException {
		User u = auth(p);
		if (u == null)
			return authFailed();
		JSONObject notes = new JSONObject();
		for (int i = 0; i < NOTE_KEYS.length; i++)
			notes.put(NOTE_KEYS[i], u.notes[i]);
		return ok().put("notification_details", new JSONArray().put(notes));
	}

	private JSONObject settingNotification(Map<String, String> p) throws JSONException {
		User u = auth(p);
		if (u == null)
			return authFailed();
		for (int i = 0; i < NOTE_KEYS.length; i++)
			u.notes[i] = num(p, NOTE_KEYS[i], u.notes[i]);
		return ok();
	}

	// ---------------------------------------------------------------- brands and offers

	private JSONObject getAllCategories(Map<String, String> p) throws JSONException {
		User u = auth(p);
		if (u == null)
			return authFailed();
		boolean any = false;
		int count = 0;
		for (JSONObject b : brands.values())
			any |= uploadBlock(u, b) == null;
		for (Receipt r : receipts.values())
			if (r.userId == u.id)
				count++;
		return withPopup("get_all_categories_test", ok().put("is_any_receipt", any ? 1 : 0)
				.put("rate_max_offers", settings.getInt("rate_max_offers"))
				.put("rate_max_days", settings.getInt("rate_max_days")).put("receipts_count", count)
				.put("banner_data2", seed.getJSONArray("banners")).put("cat_data", seed.getJSONArray("categories")));
	}

	/** cat_id -1: every brand; -2: the brands of super_brand_id. */
	private JSONObject getAllBrand(Map<String, String> p) throws JSONException {
		User u = users.get(num(p, "user_id", -1));
		int cat = num(p, "cat_id", -1);
		int sup = num(p, "super_brand_id", -1);
		JSONArray list = new JSONArray();
		for (JSONObject b : brands.values()) {
			if (cat == -2 ? b.getInt("super_brand_id") != sup : cat != -1 && b.getInt("cat_id") != cat)
				continue;
			List<JSONObject> all = offersOf(b.getInt("brand_id"));
			int total = b.getInt("receipt_amount");
			for (JSONObject o : all)
				total += o.getInt("offer_amount");
			list.put(new JSONObject().put("brand_id", b.getInt("brand_id")).put("brand_name", b.getString("brand_name"))
					.put("brand_completed", all.size() > 0 && doneCount(u, b.getInt("brand_id")) == all.size() ? 1 : 0)
					.put("brand_logo", b.getString("brand_logo")).put("brand_total", total)
					.put("super_brand_logo", b.getString("super_brand_logo")));
		}
		return withPopup("get_all_brand", new JSONObject().put("success", list.length() > 0 ? 1 : 0).put("brand_data", list));
	}

	private JSONObject getBrandDetails(Map<String, String> p) throws JSONException {
		User u = auth(p);
		if (u == null)
			return authFailed();
		JSONObject b = brands.get(num(p, "brand_id", -1));
		if (b == null)
			return ok().put("success", 0).put("message", "No such brand");
		int id = b.getInt("brand_id");
		JSONArray done = new JSONArray();
		JSONArray all = new JSONArray();
		for (JSONObject o : offersOf(id)) {
			all.put(new JSONObject().put("offer_id", o.getInt("offer_id")).put("offer_type", o.getString("offer_type")));
			if (u.offersDone.containsKey(o.getInt("offer_id")))
				done.put(String.valueOf(o.getInt("offer_id")));
		}
		Receipt r = latestReceipt(u.id, id);
		int hours = hoursToNextUpload(u, id);
		return ok().put("min_actions", b.getInt("min_actions")).put("user_id", u.id).put("brand_id", id)
				.put("brand_name", b.getString("brand_name")).put("brand_description", b.getString("brand_description"))
				.put("brand_logo", b.getString("brand_logo")).put("super_brand_logo", b.getString("super_brand_logo"))
				.put("receipt_id", r == null ? -1 : r.id).put("receipt_image", r == null ? "" : "receipts/" + r.id + ".jpg")
				.put("receipt_amount", b.getInt("receipt_amount")).put("like", u.likes.contains(id) ? 1 : 0)
				.put("offer_done_array", done).put("brand_offer", all)
				.put("receipt_uploaded", !pending(u, id) && hours == 0 ? 1 : 0).put("next_upload", hours);
	}

	private JSONObject userLike(Map<String, String> p) throws JSONException {
		User u = users.get(num(p, "user_id", -1));
		int brand = num(p, "brand_id", -1);
		if (u == null || !brands.containsKey(brand))
			return fail("Unknown user or brand");
		if (num(p, "like", 0) == 1)
			u.likes.add(brand);
		else
			u.likes.remove(brand);
		return new JSONObject().put("success", 1).put("like", u.likes.contains(brand) ? 1 : 0);
	}

	/** offer_steps for the steps screen, offer_data (steps under "0", "1", ...) for the first offer. */
	private JSONObject getOffers(Map<String, String> p) throws JSONException {
		JSONObject o = offers.get(num(p, "offer_id", -1));
		if (o == null)
			return fail("No such offer").put("offer_steps", new JSONArray()).put("offer_data", new JSONArray());
		JSONObject b = brands.get(o.getInt("brand_id"));
		JSONArray steps = o.getJSONArray("steps");
		JSONObject data = new JSONObject().put("offer_id", o.getInt("offer_id")).put("offer_name", o.getString("offer_name"))
				.put("offer_description", o.getString("offer_description")).put("offer_type", o.getString("offer_type"))
				.put("brand_id", b.getInt("brand_id")).put("brand_name", b.getString("brand_name"))
				.put("super_brand_logo", b.getString("super_brand_logo")).put("brand_logo", b.getString("brand_logo"))
				.put("receipt_upload", b.getInt("receipt_amount") > 0 ? 1 : 0).put("step_count", steps.length())
				.put("offer_amount", o.getInt("offer_amount")).put("offer_amount_receipt", b.getInt("receipt_amount"))
				.put("offer_start_date", "").put("offer_end_date", "");
		for (int i = 0; i < steps.length(); i++)
			data.put(String.valueOf(i), steps.getJSONObject(i));
		return new JSONObject().put("success", 1).put("offer_steps", steps).put("offer_data", new JSONArray().put(data));
	}

	/** Credits the offer's amount once per user and offer. */
	private JSONObject offerCompleted(Map<String, String> p) throws JSONException {
		User u = users.get(num(p, "user_id", -1));
		JSONObject o = offers.get(num(p, "offer_id", -1));
		if (u == null || o == null)
			return fail("Unknown user or offer");
		if (u.offersDone.containsKey(o.getInt("offer_id")))
			return fail("Offer already completed").put("num_offers", u.offersDone.size());
		u.offersDone.put(o.getInt("offer_id"), str(p, "poll_selection") + "|" + str(p, "given_answer"));
		credit(u, o.getInt("offer_amount"));
		return new JSONObject().put("success", 1).put("num_offers", u.offersDone.size())
				.put("offer_amount", o.getInt("offer_amount"));
	}

	// ---------------------------------------------------------------- receipts and challenges

	/** Every brand with receipt_id -2 (can't upload now), a rejected receipt to redo, or -1. */
	private JSONObject multiUpload(Map<String, String> p) throws JSONException {
		User u = auth(p);
		if (u == null)
			return authFailed();
		JSONArray list = new JSONArray();
		for (JSONObject b : brands.values()) {
			Receipt r = latestReceipt(u.id, b.getInt("brand_id"));
			int receiptId = uploadBlock(u, b) != null ? -2 : r != null && r.status == 2 ? r.id : -1;
			list.put(new JSONObject().put("brand_id", b.getInt("brand_id")).put("brand_name", b.getString("brand_name"))
					.put("receipt_id", receiptId));
		}
		return ok().put("offer_data", list);
	}

	/** success_code 1: offers are missing (the screen offers to open the brand). */
	private JSONObject disabledBrand(Map<String, String> p) throws JSONException {
		User u = users.get(num(p, "user_id", -1));
		JSONObject b = brands.get(num(p, "brand_id", -1));
		if (u == null || b == null)
			return fail("Unknown user or brand");
		String[] block = uploadBlock(u, b);
		if (block == null)
			return new JSONObject().put("success", 1).put("success_code", "0")
					.put("message", "You can upload a receipt for " + b.getString("brand_name") + " now.");
		return new JSONObject().put("success", 1).put("success_code", block[0]).put("message", block[1]);
	}

	/** The user's receipts, newest first, then brands open for a first receipt (state -1). */
	private JSONObject getAllUploadedReceipts(Map<String, String> p) throws JSONException {
		User u = auth(p);
		if (u == null)
			return authFailed();
		JSONArray list = new JSONArray();
		List<Receipt> mine = new ArrayList<Receipt>();
		for (Receipt r : receipts.values())
			if (r.userId == u.id)
				mine.add(0, r);
		for (Receipt r : mine)
			list.put(receiptRow(brands.get(r.brandId), r.id, "receipts/" + r.id + ".jpg", r.status));
		for (JSONObject b : brands.values())
			if (latestReceipt(u.id, b.getInt("brand_id")) == null && uploadBlock(u, b) == null)
				list.put(receiptRow(b, -1, "", -1));
		return ok().put("offer_data", list);
	}

	private JSONObject receiptRow(JSONObject b, int receiptId, String image, int status) throws JSONException {
		return new JSONObject().put("id", b.getInt("brand_id")).put("receipt_id", receiptId)
				.put("cashback_amount_receipt_upload", b.getInt("receipt_amount")).put("brand_name", b.getString("brand_name"))
				.put("brand_image", b.getString("brand_logo")).put("receipt_image", image).put("receipt_approved", status);
	}

	/** brand_id, or brand_ids holding a brand's barcode. */
	private JSONObject getReceiptDetails(Map<String, String> p) throws JSONException {
		User u = users.get(num(p, "user_id", -1));
		JSONObject b = brands.get(num(p, "brand_id", -1));
		for (JSONObject c : brands.values())
			if (c.getString("barcode").equals(p.get("brand_ids")))
				b = c;
		if (u == null || b == null)
			return fail("Unknown user or brand");
		Receipt r = latestReceipt(u.id, b.getInt("brand_id"));
		return new JSONObject().put("success", 1).put("brand_id", b.getInt("brand_id"))
				.put("brand_name", b.getString("brand_name")).put("receipt_amount", b.getInt("receipt_amount"))
				.put("receipt_id", r == null ? -1 : r.id).put("receipt_image", r == null ? "" : "receipts/" + r.id + ".jpg")
				.put("receipt_approved", r == null ? -1 : r.status);
	}

	private JSONObject getChallenges(Map<String, String> p) throws JSONException {
		User u = auth(p);
		if (u == null)
			return authFailed();
		JSONArray list = new JSONArray();
		JSONArray arr = seed.getJSONArray("challenges");
		for (int i = 0; i < arr.length(); i++) {
			JSONObject c = arr.getJSONObject(i);
			list.put(new JSONObject().put("id", c.getInt("id")).put("image", c.getString("image"))
					.put("name", c.getString("name")).put("desc", c.getString("desc")).put("reward", c.getInt("reward"))
					.put("start_date", c.getString("start_date")).put("end_date", c.getString("end_date"))
					.put("instance", c.getInt("instance"))
					.put("instance_done", Math.min(c.getInt("instance"), challengeCount(u, c.getString("counts")))));
		}
		return ok().put("challenges", list);
	}

	/**
	 * Stores the images and a pending receipt for brand_id, and for each {brand_id, receipt_id} of
	 * the optional multi_brands JSON array. A receipt_id naming the user's rejected receipt of the
	 * brand re-uploads that receipt.
	 */
	private JSONObject uploadReceipt(Map<String, String> p, List<byte[]> files) throws JSONException {
		User u = auth(p);
		if (u == null)
			return authFailed();
		if (files.isEmpty())
			return ok().put("success", 0).put("receipt_id", -1).put("message", "No receipt image");
		List<int[]> wanted = new ArrayList<int[]>();
		wanted.add(new int[] { num(p, "brand_id", -1), num(p, "receipt_id", -1) });
		if (p.containsKey("multi_brands")) {
			JSONArray more = new JSONArray(p.get("multi_brands"));
			for (int i = 0; i < more.length(); i++)
				wanted.add(new int[] { more.getJSONObject(i).optInt("brand_id", -1),
						more.getJSONObject(i).optInt("receipt_id", -1) });
		}
		JSONArray ids = new JSONArray();
		StringBuilder message = new StringBuilder();
		for (int[] w : wanted) {
			JSONObject b = brands.get(w[0]);
			String[] block = b == null ? new String[] { "0", "No brand " + w[0] + "." } : uploadBlock(u, b);
			if (block != null) {
				message.append(block[1]).append(' ');
				continue;
			}
			Receipt r = receipts.get(w[1]);
			if (r == null || r.userId != u.id || r.brandId != w[0] || r.status != 2) {
				r = new Receipt();
				r.id = nextReceiptId++;
				r.userId = u.id;
				r.brandId = w[0];
				r.amount = b.getInt("receipt_amount");
				receipts.put(r.id, r);
			}
			r.offerId = num(p, "offer_id", -1);
			r.status = 0;
			r.time = System.currentTimeMillis();
			r.images = new ArrayList<byte[]>(files);
			ids.put(r.id);
		}
		checkChallenges(u);
		return ok().put("success", ids.length() > 0 ? 1 : 0).put("receipt_id", ids.length() > 0 ? ids.getInt(0) : -1)
				.put("receipt_ids", ids).put("message", ids.length() > 0 && message.length() == 0
						? "Receipt uploaded, waiting for approval" : message.toString().trim());
	}

	/** Ranked by earnings (offers, approved receipts, challenges); ties by user id. */
	private JSONObject leaderBoard(Map<String, String> p) throws JSONException {
		User me = auth(p);
		if (me == null)
			return authFailed();
		List<User> ranked = new ArrayList<User>(users.values());
		Collections.sort(ranked, new Comparator<User>() {
			@Override
			public int compare(User a, User b) {
				return a.earned != b.earned ? b.earned - a.earned : a.id - b.id;
			}
		});
		JSONArray names = new JSONArray(), cash = new JSONArray(), ids = new JSONArray();
		for (int i = 0; i < ranked.size() && i < settings.getInt("leaderboard_size"); i++) {
			names.put(name(ranked.get(i)));
			cash.put(ranked.get(i).earned);
			ids.put(ranked.get(i).id);
		}
		return ok().put("user_data", new JSONObject().put("user_name", names).put("total_cash", cash).put("user_id", ids))
				.put("current_user_data", new JSONObject().put("current_user_cash", new JSONArray().put(me.earned))
						.put("current_user_rank", new JSONArray().put(ranked.indexOf(me) + 1)));
	}

	private JSONObject inviteFriendLink(Map<String, String> p) throws JSONException {
		String shareId = p.get("referral_code");
		User u = users.get(num(p, "user_id", -1));
		if (u != null)
			shareId = u.shareId;
		if (shareId == null || shareId.length() == 0)
			return fail("Unknown user");
		return new JSONObject().put("success", 1).put("share_link", settings.getString("invite_link") + shareId);
	}

	// ---------------------------------------------------------------- redeem

	private JSONObject getNetworkDetail(Map<String, String> p) throws JSONException {
		JSONArray arr = seed.getJSONArray("networks");
		for (int i = 0; i < arr.length(); i++) {
			JSONObject n = arr.getJSONObject(i);
			if (n.getInt("network_plan") == num(p, "network_plan", -1))
				return new JSONObject().put("success", 1).put("min_value", n.getInt("min_value"))
						.put("max_value", n.getInt("max_value")).put("network_details", n.getJSONArray("providers"));
		}
		return fail("No such plan").put("min_value", 0).put("max_value", 0).put("network_details", new JSONArray());
	}

	private JSONObject getCircles(Map<String, String> p) throws JSONException {
		JSONArray arr = seed.getJSONArray("circles");
		for (int i = 0; i < arr.length(); i++)
			if (arr.getJSONObject(i).getString("operator").equals(p.get("operator")))
				return new JSONObject().put("success", 1).put("data", arr.getJSONObject(i).getJSONArray("circles"));
		return fail("No circles for this operator").put("data", new JSONArray());
	}

	/** The operator's plans for the circle (or every circle) worth at least amount, cheapest first. */
	private JSONObject getPlans(Map<String, String> p) throws JSONException {
		JSONArray arr = seed.getJSONArray("plans");
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (int i = 0; i < arr.length(); i++) {
			JSONObject plan = arr.getJSONObject(i);
			if (plan.getString("operator").equals(p.get("operator"))
					&& (plan.getString("circle").equals("*") || plan.getString("circle").equals(p.get("circle")))
					&& plan.getInt("recharge_value") >= num(p, "amount", 0))
				found.add(plan);
		}
		Collections.sort(found, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return a.optInt("recharge_value") - b.optInt("recharge_value");
			}
		});
		JSONArray data = new JSONArray();
		for (JSONObject plan : found)
			data.put(new JSONObject().put("recharge_value", plan.getInt("recharge_value"))
					.put("recharge_description", plan.getString("recharge_description")));
		return new JSONObject().put("success", data.length() > 0 ? 1 : 0).put("data", data);
	}

	/** Refuses an amount above the balance; deducts it otherwise. */
	private JSONObject redeemCash(Map<String, String> p) throws JSONException {
		User u = auth(p);
		if (u == null)
			return authFailed();
		int amount = num(p, "amount", 0);
		if (amount <= 0)
			return ok().put("success", 0).put("message", "Please enter a valid amount");
		if (amount > u.balance)
			return ok().put("success", 0).put("message", "Amount is more than your balance of Rs. " + u.balance);
		u.balance -= amount;
		u.networkCode = str(p, "network_code");
		u.networkPlan = String.valueOf(num(p, "network_plan", -1));
		String mobile = p.containsKey("mobile_no") ? p.get("mobile_no") : u.mobile;
		// Only the balance and the stored network fields change; no recharge is made, although the
		// reply says that one is in process.
		return ok().put("message", "Recharge of Rs. " + amount + " for " + mobile + " is in process.");
	}

	private JSONObject redeemPayback(Map<String, String> p) throws JSONException {
		User u = auth(p);
		if (u == null)
			return authFailed();
		int amount = num(p, "amount", 0);
		if (u.paybackId.equals("-1"))
			return ok().put("success", 0).put("message", "No PAYBACK card yet");
		if (amount < settings.getInt("payback_min") || amount > settings.getInt("payback_max"))
			return ok().put("success", 0).put("message", "Amount must be between Rs. " + settings.getInt("payback_min")
					+ " and Rs. " + settings.getInt("payback_max"));
		if (amount > u.balance)
			return ok().put("success", 0).put("message", "Amount is more than your balance of Rs. " + u.balance);
		u.balance -= amount;
		// The points are only added to the in-memory count that getPaybackPoints reports; nothing
		// is credited to a card outside this process.
		u.paybackPoints += amount * settings.getInt("payback_points_per_rupee");
		return ok().put("message", amount * settings.getInt("payback_points_per_rupee") + " PAYBACK points added");
	}

	/**
	 * user_pin: points, or -1 for a wrong PIN, -2 for no card. forgot_pin=1 with the user's mobile:
	 * the PIN goes by SMS; user_pin 1, or -1 for another mobile, -2 for no card.
	 */
	private JSONObject getPaybackPoints(Map<String, String> p) throws JSONException {
		User u = users.get(num(p, "user_id", -1));
		if (u == null)
			return fail("Unknown user").put("points", -2).put("user_pin", -2);
		boolean card = !u.paybackId.equals("-1");
		if (p.containsKey("forgot_pin")) {
			int answer = !card ? -2 : !u.mobile.equals(p.get("mobile")) ? -1 : 1;
			if (answer == 1)
				sendSms(u.mobile, "Your PAYBACK PIN is " + u.pin + ".");
			return new JSONObject().put("success", 1).put("user_pin", answer);
		}
		int points = !card ? -2 : !u.pin.equals(p.get("user_pin")) ? -1 : u.paybackPoints;
		return new JSONObject().put("success", 1).put("points", points).put("mobi_points_1", 0).put("mobi_points_2", 0);
	}

	private JSONObject registerPayback(Map<String, String> p) throws JSONException {
		User u = users.get(num(p, "user_id", -1));
		if (u == null)
			return fail("Unknown user");
		enrolPayback(u);
		return new JSONObject().put("success", 1).put("payback_id", u.paybackId);
	}

	// ---------------------------------------------------------------- reports from the device

	/** The push id last sent for a user (user_gcm or registration), or null. */
	public synchronized String gcmId(int userId) {
		User u = users.get(userId);
		return u == null ? null : u.gcm;
	}

	/** What installed_user received for a device id: "gcm_id,source", or null. */
	public synchronized String installed(String deviceId) {
		return installs.get(deviceId);
	}

	/** user_response (user_action), user_gcm (gcm_id), location_tracker (city, state, lat, lng). */
	private JSONObject simpleUserCall(Map<String, String> p, String key) throws JSONException {
		User u = users.get(num(p, "user_id", -1));
		if (u == null)
			return fail("Unknown user");
		if (key.equals("user_action"))
			u.actions.add(str(p, key));
		else if (key.equals("gcm_id"))
			u.gcm = str(p, key);
		else
			u.location = str(p, "city") + "," + str(p, "state") + "," + str(p, "lat") + "," + str(p, "lng");
		return new JSONObject().put("success", 1);
	}

	private JSONObject installedUser(Map<String, String> p) throws JSONException {
		if (str(p, "device_id").length() == 0)
			return fail("No device id");
		installs.put(p.get("device_id"), str(p, "gcm_id") + "," + str(p, "source"));
		return new JSONObject().put("success", 1);
	}
}
