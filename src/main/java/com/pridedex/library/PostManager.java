package com.pridedex.library;

import android.content.ContentValues;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Posts form fields to the backend. The system property "pridedex.server" (for example
 * "http://127.0.0.1:8765") replaces the scheme and host of every URL; unset, the URL is used as
 * written.
 */
public class PostManager {

	/**
	 * Posts the values form-encoded (UTF-8) and returns the reply body, or null when the request
	 * fails.
	 */
	public static String excutePost(String targetURL, ContentValues values) {
		HttpURLConnection connection = null;
		try {
			StringBuilder form = new StringBuilder();
			for (String key : values.keySet()) {
				Object value = values.get(key);
				if (form.length() > 0)
					form.append('&');
				form.append(URLEncoder.encode(key, "UTF-8")).append('=');
				if (value != null)
					form.append(URLEncoder.encode(String.valueOf(value), "UTF-8"));
			}
			byte[] body = form.toString().getBytes("UTF-8");

			URL url = new URL(targetURL);
			String server = System.getProperty("pridedex.server");
			if (server != null && server.length() > 0) {
				if (server.endsWith("/"))
					server = server.substring(0, server.length() - 1);
				url = new URL(server + url.getFile());
			}

			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("POST");
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			connection.setFixedLengthStreamingMode(body.length);
			OutputStream out = connection.getOutputStream();
			out.write(body);
			out.close();

			InputStream in = connection.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1)
				reply.write(buffer, 0, n);
			in.close();
			return reply.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (connection != null)
				connection.disconnect();
		}
	}
}
