/*
 * Gives the tests a local chat server and a small HTTP client for it. The server is opened on the
 * port of AbstractWebLogic.API_URL, so the app under test and these helpers reach the same server.
 * Requests are plain GETs or UTF-8 form POSTs whose bodies come back as strings. A regex picks
 * single elements out of those XML bodies, and idleUntil drives Robolectric's main looper while a
 * condition is polled.
 */
package com.dalvalio;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dalvalio.logic.impl.AbstractWebLogic;

import chatserver.ChatServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Starts the chat-server stand-in at AbstractWebLogic.API_URL (the build points it at 127.0.0.1),
 * and talks to it over HTTP as the app's peer would.
 */
public final class TestServer {

	public static ChatServer start(String version) throws IOException {
		// Only the port of API_URL is used, so a URL ending in :8080/api gives port 8080. A URL
		// with no explicit port gives -1.
		return new ChatServer(URI.create(AbstractWebLogic.API_URL).getPort(), version);
	}

	/** GET API_URL + path, or POST the form there; the answer's body. */
	public static String call(String path, String form) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(AbstractWebLogic.API_URL + path).openConnection();
			// A non-null form turns the request into a POST, because HttpURLConnection switches a
			// GET that writes output to POST. A null form keeps it a GET.
			if (form != null) {
				connection.setDoOutput(true);
				connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
			}
			// getInputStream throws on a 4xx or 5xx status, and that surfaces as an
			// UncheckedIOException rather than as an error body.
			try (InputStream in = connection.getInputStream()) {
				return new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** A new user on the server; its id. */
	public static long hello() {
		return Long.parseLong(tag(call("/hello", null), "id"));
	}

	public static void send(long id, String text) {
		call("/send", "id=" + id + "&value=" + URLEncoder.encode(text, StandardCharsets.UTF_8));
	}

	/** The text of the first element named tag in the XML answer, or null. */
	public static String tag(String xml, String tag) {
		// Attributes are allowed, but the text may hold no '<' and entities are not decoded. For
		// example, value in <value time="t">&lt;二&gt;</value> gives &lt;二&gt;.
		Matcher m = Pattern.compile("<" + tag + "[^>]*>([^<]*)</" + tag + ">").matcher(xml);
		return m.find() ? m.group(1) : null;
	}

	/** Runs the main looper until done holds, for what the background threads hand to it. */
	public static void idleUntil(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		// The condition is checked before each round, so one that already holds returns at once
		// without running the looper. The 15 s limit is wall-clock time.
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			// The sleep gives the background HTTP threads time to post their results, and idle()
			// then runs those results on this thread.
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
