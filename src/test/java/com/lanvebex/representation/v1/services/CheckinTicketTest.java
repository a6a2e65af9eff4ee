/*
 * Checks both check-in ticket endpoints against the test store, whose tickets decode to store
 * name, file count and user joined by |.
 */
package com.lanvebex.representation.v1.services;

import static com.lanvebex.representation.v1.Requests.SERVICE;
import static com.lanvebex.representation.v1.Requests.body;
import static com.lanvebex.representation.v1.Requests.decode;
import static com.lanvebex.representation.v1.Requests.json;
import static com.lanvebex.representation.v1.Requests.request;
import static com.lanvebex.representation.v1.Requests.signedIn;
import static org.junit.jupiter.api.Assertions.assertEquals;

import jakarta.json.JsonObject;
import jakarta.ws.rs.core.Response;

import org.junit.jupiter.api.Test;

class CheckinTicketTest {

	@Test
	void getGivesACheckinTicketFromTheTypesStore() throws Exception {
		// The GET variant takes the count as the text 3 and the type as a parameter; a Drawing
		// maps to the DRAWINGS store.
		Response response = SERVICE.CheckinTicket(request("bob", ""), null, "3", "Drawing");

		assertEquals(200, response.getStatus());
		JsonObject answer = body(response);
		assertEquals(3, answer.getInt("filecount"));
		assertEquals("DRAWINGS|3|bob", decode(answer.getString("ticket")));
		assertEquals("http://localhost:8080/fcs/checkin", answer.getString("ticketUrl"));
	}

	@Test
	void postReadsCountAndTypeFromTheBody() throws Exception {
		// A file count of 0 is expected to be raised to 1.
		JsonObject typed = body(SERVICE.CheckinTicket2(signedIn(json("{'filecount':0,'type':'Drawing'}")), null));
		assertEquals(1, typed.getInt("filecount"));
		assertEquals("DRAWINGS|1|alice", decode(typed.getString("ticket")));

		// Without a type the ticket falls to the default STORE.
		JsonObject untyped = body(SERVICE.CheckinTicket2(signedIn(json("{'filecount':4}")), null));
		assertEquals("STORE|4|alice", decode(untyped.getString("ticket")));
	}
}
