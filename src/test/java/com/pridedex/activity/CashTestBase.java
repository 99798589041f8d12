package com.pridedex.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.widget.EditText;
import android.widget.TextView;

import com.pridedex.AppTestBase;
import com.pridedex.library.DatabaseHandler;
import com.pridedex.library.PostManager;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/** Helpers of the cash, profile, settings and invite tests. */
public abstract class CashTestBase extends AppTestBase {

	/** Spinners tell their listener of a choice after the next layout, as on a device. */
	@Before
	public void realSpinnerSelection() {
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
	}

	@After
	public void shadowSpinnerSelection() {
		System.clearProperty("robolectric.useRealSpinnerSelection");
	}

	/** Posts form fields (name, value, ...) to a script of the stand-in, as another device would. */
	protected static JSONObject post(String script, Object... fields) throws JSONException {
		ContentValues values = new ContentValues();
		for (int i = 0; i < fields.length; i += 2)
			values.put((String) fields[i], String.valueOf(fields[i + 1]));
		return new JSONObject(PostManager.excutePost("https://api.example/app/data/" + script + ".php", values));
	}

	/** Answers the app's next request with this body, then sends the app back to the stand-in. */
	protected static HttpServer answerOnce(final String body) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				System.setProperty("pridedex.server", backend.getBaseUrl());
				byte[] bytes = body.getBytes("UTF-8");
				exchange.sendResponseHeaders(200, bytes.length);
				exchange.getResponseBody().write(bytes);
				exchange.close();
			}
		});
		server.start();
		System.setProperty("pridedex.server", "http://127.0.0.1:" + server.getAddress().getPort());
		return server;
	}

	/** Registers and verifies a mobile whose profile is not filled, and stores its login row. */
	protected static int registerWithoutProfile(String mobile) throws JSONException {
		JSONObject reply = post("user_register_new", "loginName", "Kiran", "mobileNumber", mobile);
		int userId = reply.getInt("user_id");
		post("verified_user", "mobileNumber", mobile, "user_id", userId, "smscode", backend.lastCode(mobile));
		new DatabaseHandler(RuntimeEnvironment.getApplication()).addUser(mobile, "" + userId,
				reply.getString("share_id"), reply.getString("u_code"));
		return userId;
	}

	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}
}
