/*
 * Checks notifyMissingDO against a message broker reached through the JNDI connection factory: one
 * status for each entry that has an id, and one published event for the object whose conversion
 * was requested.
 */
package com.lanvebex.representation.v1.services;

import static com.lanvebex.representation.v1.Requests.SERVICE;
import static com.lanvebex.representation.v1.Requests.json;
import static com.lanvebex.representation.v1.Requests.signedIn;
import static org.junit.jupiter.api.Assertions.assertEquals;

import jakarta.jms.Connection;
import jakarta.jms.ConnectionFactory;
import jakarta.jms.MessageConsumer;
import jakarta.jms.Session;
import jakarta.jms.TextMessage;
import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonObject;
import jakarta.ws.rs.core.Response;

import java.io.StringReader;

import javax.naming.InitialContext;

import org.junit.jupiter.api.Test;

class NotifyMissingDOTest {

	@Test
	void answersAStatusPerIdAndPublishesTheDrawingsEvent() throws Exception {
		ConnectionFactory factory = (ConnectionFactory) new InitialContext().lookup("java:comp/env/MOMConnectionFactory");
		try (Connection connection = factory.createConnection()) {
			// Consumers get nothing until the connection is started; the consumer is made before
			// the call because a topic delivers only to subscribers that exist when the event is
			// sent.
			connection.start();
			Session session = connection.createSession();
			// SERVICE_URL Rtest-... names the region test
			MessageConsumer consumer = session.createConsumer(session.createTopic("VirtualTopic.*.test.*"));

			// Five entries: the last has no id and is expected to be dropped from the answer,
			// leaving four.
			Response response = SERVICE.notifyMissingDO(signedIn(
					json("[{'id':'DRW2','format':'pdf'},{'id':'REP1'},{'id':'PRD3'},{'id':'NOPE'},{'format':'x'}]")));

			assertEquals(200, response.getStatus());
			JsonArray answer = Json.createReader(new StringReader((String) response.getEntity())).readArray();
			assertEquals(4, answer.size());
			assertEquals("{\"id\":\"DRW2\",\"format\":\"pdf\",\"status\":\"Requested\"}", answer.get(0).toString());
			// An entry without a format answers an empty format and UnsupportedFormat.
			assertEquals("{\"id\":\"REP1\",\"format\":\"\",\"status\":\"UnsupportedFormat\"}", answer.get(1).toString());
			// PRD3 and NOPE are both expected as UnknownObject.
			assertEquals("UnknownObject", answer.getJsonObject(2).getString("status"));
			assertEquals("UnknownObject", answer.getJsonObject(3).getString("status"));

			// Only DRW2 is Requested, so its event is the one awaited; receive gives null after
			// 5000 ms, which then fails the test.
			TextMessage message = (TextMessage) consumer.receive(5000);
			assertEquals("TEST_TENANT", message.getStringProperty("tenantId"));
			JsonObject event = Json.createReader(new StringReader(message.getText())).readObject();
			assertEquals("test", event.getJsonObject("metadata").getString("geoId"));
			JsonObject data = event.getJsonObject("data");
			assertEquals("DRW2", data.getJsonObject("subject").getString("identifier"));
			assertEquals("CE2", data.getJsonObject("eventInformation").getJsonObject("eventMetadata").getString("sourceCEStamp"));
			assertEquals("alice", data.getString("user"));
		}
	}

	@Test
	void refusesAPayloadWithoutAnyId() throws Exception {
		// A payload whose only entry has no id is refused with 400.
		assertEquals(400, SERVICE.notifyMissingDO(signedIn(json("[{'format':'x'}]"))).getStatus());
	}
}
