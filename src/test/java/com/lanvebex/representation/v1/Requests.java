package com.lanvebex.representation.v1;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.lanvebex.representation.v1.services.RepWebServiceImpl;

import jakarta.json.Json;
import jakarta.json.JsonObject;
import jakarta.json.JsonString;
import jakarta.servlet.ReadListener;
import jakarta.servlet.ServletInputStream;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.core.Response;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

/**
 * Test helper: requests as the servlet container hands them to RepWebServiceImpl, and readers of
 * the answers.
 */
public final class Requests {

	/**
	 * One instance serves every test that imports it, so whatever state it keeps carries from one
	 * test to the next.
	 */
	public static final RepWebServiceImpl SERVICE = new RepWebServiceImpl();

	private Requests() {
	}

	/** A request signed in as alice, with that body. */
	public static HttpServletRequest signedIn(String body) throws IOException {
		return request("alice", body);
	}

	/** A request with that body; a null user gives no authorization. */
	public static HttpServletRequest request(String user, String body) throws IOException {
		HttpServletRequest request = mock(HttpServletRequest.class);
		// With a null user the Authorization header is never stubbed, and the mock answers null
		// for it.
		if (user != null) {
			// The password is always empty: alice gives "alice:", sent as "Basic YWxpY2U6".
			String credentials = Base64.getEncoder().encodeToString((user + ":").getBytes(StandardCharsets.UTF_8));
			when(request.getHeader("Authorization")).thenReturn("Basic " + credentials);
		}
		// Every request carries the same security context, which the events and services pass on.
		when(request.getHeader("SecurityContext")).thenReturn("ctx::Designer");
		// The stream is built once and returned on every call, so a second getInputStream gets the
		// already consumed body.
		ByteArrayInputStream in = new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8));
		when(request.getInputStream()).thenReturn(new ServletInputStream() {
			@Override
			public int read() {
				return in.read();
			}

			@Override
			public boolean isFinished() {
				// Finished once every byte is read; an empty body is finished from the start.
				return in.available() == 0;
			}

			@Override
			public boolean isReady() {
				// Always ready, so a reader never waits; the read listener is ignored.
				return true;
			}

			@Override
			public void setReadListener(ReadListener listener) {
			}
		});
		return request;
	}

	/** Single quotes stand for double quotes, to keep payloads readable. */
	public static String json(String text) {
		// Every single quote is replaced, so a payload cannot hold a literal apostrophe.
		return text.replace('\'', '"');
	}

	public static JsonObject body(Response response) {
		// The entity must be a String holding a JSON object, else the cast or readObject throws.
		return Json.createReader(new StringReader((String) response.getEntity())).readObject();
	}

	/** The first result's attributes of that stream, as text; null when it isn't listed. */
	public static Map<String, String> stream(JsonObject answer, String streamId) {
		// Only the first result is searched.
		JsonObject result = answer.getJsonArray("results").getJsonObject(0);
		for (JsonObject stream : result.getJsonArray("streaminfo").getValuesAs(JsonObject.class)) {
			if (streamId.equals(stream.getString("streamId"))) {
				return attributes(stream);
			}
		}
		return null;
	}

	/** A streaminfo entry's attributes, as text. */
	public static Map<String, String> attributes(JsonObject stream) {
		Map<String, String> attributes = new HashMap<>();
		for (JsonObject attribute : stream.getJsonArray("attributes").getValuesAs(JsonObject.class)) {
			// A non-string value is kept as its JSON text: 300 gives "300", true gives "true".
			attributes.put(attribute.getString("key"), attribute.get("value") instanceof JsonString text
					? text.getString() : attribute.get("value").toString());
		}
		return attributes;
	}

	public static String decode(String ticket) {
		// The ticket must be Base64 of UTF-8 text.
		return new String(Base64.getDecoder().decode(ticket), StandardCharsets.UTF_8);
	}
}
