/*
 * Sends one blocking JSON POST per call over HttpURLConnection and reads the whole reply as UTF-8
 * text; the constructor keeps nothing from its Context.
 */
package com.pelriren.c4netLib;

import android.content.Context;

import com.pelriren.c4netLib.transport.Transport;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The library's HTTP transport: posts the JSON body and returns the reply's body, or null when
 * the call fails or the server answers with an error status.
 */
public class C4netContextHolder implements Transport {
	public C4netContextHolder(Context context) {
	}

	@Override
	public String post(String url, String json) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("POST");
			// Thirty seconds are allowed to connect and sixty for each read; a timeout throws and
			// ends as null below.
			connection.setConnectTimeout(30000);
			connection.setReadTimeout(60000);
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			try (OutputStream out = connection.getOutputStream()) {
				out.write(json.getBytes(StandardCharsets.UTF_8));
			}
			// Integer division maps 200 to 299 onto 2, so any other status returns null without
			// the body being read.
			if (connection.getResponseCode() / 100 != 2) return null;
			try (InputStream in = connection.getInputStream()) {
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
				return body.toString("UTF-8");
			}
		} catch (Exception e) {
			return null;
		} finally {
			// disconnect in finally runs on every path, including the early null return and the
			// exception.
			if (connection != null) connection.disconnect();
		}
	}
}
