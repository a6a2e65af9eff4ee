/*
 * Checks the event JSON built by RepFakeEvent.buildPublishMessage (indexSource only for a Drawing,
 * no empty watermark stamp, the security context as authorization) and that
 * EventPublisher.sendNotification answers false when its JNDI lookup fails.
 */
package com.lanvebex.representation.v1.events;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import jakarta.json.Json;
import jakarta.json.JsonObject;

import java.io.StringReader;

import javax.naming.Context;

import org.junit.jupiter.api.Test;

class EventRulesTest {

	private static JsonObject event(String type, String watermark) {
		// Fully qualified because javax.naming.Context is imported for the JNDI property key.
		matrix.db.Context context = new matrix.db.Context("alice", "ctx::Designer");
		return Json.createReader(new StringReader(RepFakeEvent.buildPublishMessage("ID1", type, context, "pdf", "cgr",
				watermark, "CE1", "test", "http://localhost/space"))).readObject();
	}

	@Test
	void indexesOnlyDrawingsAndLeavesOutAnEmptyWatermark() {
		JsonObject drawing = event("Drawing", "");
		assertEquals("EV6MTNDB", drawing.getJsonObject("metadata").getString("indexSource"));
		JsonObject metadata = drawing.getJsonObject("data").getJsonObject("eventInformation").getJsonObject("eventMetadata");
		assertFalse(metadata.containsKey("sourceFileWatermarkStamp"));
		assertEquals("ctx::Designer", drawing.getJsonObject("data").getString("authorization"));

		JsonObject shape = event("3DShape", "w1");
		assertFalse(shape.getJsonObject("metadata").containsKey("indexSource"));
		assertEquals("w1", shape.getJsonObject("data").getJsonObject("eventInformation").getJsonObject("eventMetadata")
				.getString("sourceFileWatermarkStamp"));
	}

	@Test
	void answersFalseWhenTheLookupFails() {
		// Makes every new InitialContext try to load a factory class that does not exist, so the
		// lookup fails; the finally block clears the property so later tests in this JVM look up
		// normally.
		System.setProperty(Context.INITIAL_CONTEXT_FACTORY, "no.such.ContextFactory");
		try {
			assertFalse(EventPublisher.sendNotification("{}", "test", "T"));
		} finally {
			System.clearProperty(Context.INITIAL_CONTEXT_FACTORY);
		}
	}
}
