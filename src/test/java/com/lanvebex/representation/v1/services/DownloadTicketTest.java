/*
 * Checks the download tickets DownloadTicket issues next to the stream information: which files a
 * ticket grants depends on the asked streamIds, narrowed by an optional ticket list.
 */
package com.lanvebex.representation.v1.services;

import static com.lanvebex.representation.v1.Requests.SERVICE;
import static com.lanvebex.representation.v1.Requests.body;
import static com.lanvebex.representation.v1.Requests.decode;
import static com.lanvebex.representation.v1.Requests.json;
import static com.lanvebex.representation.v1.Requests.signedIn;
import static com.lanvebex.representation.v1.Requests.stream;
import static org.junit.jupiter.api.Assertions.assertEquals;

import jakarta.json.JsonObject;
import jakarta.ws.rs.core.Response;

import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

class DownloadTicketTest {

	/**
	 * Fails the test unless the answer is 200, then returns its JSON.
	 */
	private static JsonObject downloadTicket(String payload) throws Exception {
		Response response = SERVICE.DownloadTicket(signedIn(json(payload)), null);
		assertEquals(200, response.getStatus());
		return body(response);
	}

	/** What a ticket grants: its file ids with their correlation ids. */
	private static Set<String> grants(JsonObject answer) {
		// A ticket decodes to grants joined by |, each a file id, then =, then a correlation id;
		// the TreeSet makes the check ignore their order.
		return new TreeSet<>(Arrays.asList(decode(answer.getString("ticket")).split("\\|")));
	}

	@Test
	void givesTheStreamInformationAndOneTicketForTheAskedStreams() throws Exception {
		JsonObject all = downloadTicket("{'physicalids':['REP1'],'streamId':['authoring','authoringvisu','linkable']}");

		assertEquals("r1.cgr", stream(all, "authoringvisu").get("filename"));
		assertEquals("http://localhost:8080/fcs", all.getString("ticketUrl"));
		assertEquals(Set.of("r1-A=REP1_r1.part_authoring", "r1-V=REP1_r1.cgr_authoringvisu", "r1-L=REP1_r1.sdm_linkable"),
				grants(all));

		// The ticket list limits the grant to authoringvisu even though authoring is still asked.
		JsonObject visu = downloadTicket(
				"{'physicalids':['REP1'],'streamId':['authoring','authoringvisu'],'ticket':['authoringvisu']}");
		assertEquals(Set.of("r1-V=REP1_r1.cgr_authoringvisu"), grants(visu));
	}

	@Test
	void givesDerivedOutputTicketsWhenNoStreamIsCheckedOut() throws Exception {
		JsonObject all = downloadTicket("{'physicalids':['REP1'],'streamId':['pdf','XVL']}");
		// With only derived outputs asked, the grants come from the derived-output provider's
		// getDerivedOutputTicket, which writes an empty correlation id for an output with no
		// corelationID attribute, as the XVL one.
		assertEquals(Set.of("DO1P=corr-pdf", "DO1X="), grants(all));
		assertEquals("http://localhost:8080/fcs", all.getString("ticketUrl"));

		JsonObject xvl = downloadTicket("{'physicalids':['REP1'],'streamId':['pdf','XVL'],'ticket':['XVL']}");
		assertEquals(Set.of("DO1X="), grants(xvl));

		// An empty ticket list gives an empty ticket and an empty ticketUrl rather than a ticket
		// that grants nothing.
		JsonObject none = downloadTicket("{'physicalids':['REP1'],'streamId':['authoring','pdf'],'ticket':[]}");
		assertEquals("", none.getString("ticket"));
		assertEquals("", none.getString("ticketUrl"));
	}
}
