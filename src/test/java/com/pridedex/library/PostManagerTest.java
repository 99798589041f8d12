/*
 * Tests PostManager.excutePost against a local HTTP server; the pridedex.server system property
 * takes the place of the scheme, host and port of the given URL while its path is kept. One test
 * echoes the URL-encoded form body back and decodes it to check each field; the other points at a
 * closed port and expects null.
 */
package com.pridedex.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PostManagerTest {

	private HttpServer server;
	/**
	 * Written on the server's handler thread and read on the test thread, hence volatile.
	 */
	private volatile String path;
	private volatile String method;

	/** A server on 127.0.0.1 that answers each POST with "echo:" and the form body. */
	private String startEchoServer() throws Exception {
		// Port 0 picks a free port; the second 0 takes the system default backlog.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws java.io.IOException {
				path = exchange.getRequestURI().getPath();
				method = exchange.getRequestMethod();
				InputStream in = exchange.getRequestBody();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				// The prefix lets the test strip the echo marker before parsing the body.
				body.write("echo:".getBytes("UTF-8"));
				byte[] buffer = new byte[1024];
				int n;
				while ((n = in.read(buffer)) != -1)
					body.write(buffer, 0, n);
				// A fixed length equal to the body size sends the reply without chunking.
				exchange.sendResponseHeaders(200, body.size());
				OutputStream out = exchange.getResponseBody();
				out.write(body.toByteArray());
				out.close();
			}
		});
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void tearDown() {
		// Clearing the property keeps one test's server address from reaching the next test.
		System.clearProperty("pridedex.server");
		if (server != null)
			server.stop(0);
	}

	@Test
	public void postsFieldsToTheSettingAndReturnsTheBody() throws Exception {
		System.setProperty("pridedex.server", startEchoServer());
		ContentValues cv = new ContentValues();
		cv.put("user_id", 7);
		// Spaces, '&', '=' and a non-ASCII character check that keys and values are URL-encoded in
		// UTF-8; left unencoded, the split on '&' and '=' below would yield the wrong fields.
		cv.put("u_code", "a b&c=\u00e9");
		cv.put("lat", 28.5);

		String reply = PostManager.excutePost("https://api.example/app/data/get_user_balance.php", cv);

		assertEquals("POST", method);
		assertEquals("/app/data/get_user_balance.php", path);
		Map<String, String> fields = new HashMap<String, String>();
		for (String pair : reply.substring("echo:".length()).split("&")) {
			// Limit 2 keeps any '=' that might sit inside a value; both parts are still encoded
			// until decoded below.
			String[] kv = pair.split("=", 2);
			fields.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
		}
		assertEquals(3, fields.size());
		assertEquals("7", fields.get("user_id"));
		assertEquals("a b&c=\u00e9", fields.get("u_code"));
		assertEquals("28.5", fields.get("lat"));
	}

	@Test
	public void unreachableServerGivesNull() throws Exception {
		// Binding and then closing a socket yields a port nothing listens on, so the connection is
		// refused and excutePost returns null instead of throwing.
		ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		int closedPort = socket.getLocalPort();
		socket.close();
		System.setProperty("pridedex.server", "http://127.0.0.1:" + closedPort);
		ContentValues cv = new ContentValues();
		cv.put("user_id", 7);

		assertNull(PostManager.excutePost("https://api.example/app/data/get_user_balance.php", cv));
	}
}
