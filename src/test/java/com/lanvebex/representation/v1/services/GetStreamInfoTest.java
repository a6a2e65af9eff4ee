package com.lanvebex.representation.v1.services;

import static com.lanvebex.representation.v1.Requests.SERVICE;
import static com.lanvebex.representation.v1.Requests.body;
import static com.lanvebex.representation.v1.Requests.json;
import static com.lanvebex.representation.v1.Requests.request;
import static com.lanvebex.representation.v1.Requests.signedIn;
import static com.lanvebex.representation.v1.Requests.stream;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.lanvebex.representation.v1.utils.RepConstants;

import jakarta.json.JsonObject;
import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.Response;

import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Checks what getStreaminfo answers for the store's representations: the result's identity fields,
 * one streaminfo entry per asked stream, derived outputs listed under their own streamId, and the
 * status and message it gives for each error it checks.
 */
class GetStreamInfoTest {

	private static Response getStreamInfo(String payload) throws Exception {
		return SERVICE.getStreaminfo(signedIn(json(payload)), null);
	}

	@Test
	void reportsTheStreamsAndDerivedOutputsOfARepresentation() throws Exception {
		Response response = getStreamInfo(
				"{'physicalids':['REP1'],'streamId':['authoring','authoringvisu','linkable','pdf','XVL']}");

		assertEquals(200, response.getStatus());
		JsonObject answer = body(response);
		JsonObject result = answer.getJsonArray("results").getJsonObject(0);
		assertEquals("REP1", result.getString("physicalid"));
		assertEquals("3DShape", result.getString("type"));
		assertEquals("CE1", result.getString("cestamp"));
		assertEquals("LocalCAD", result.getString("V_CADFileOrigin"));
		// status tells whether the linkable stream was found among the object's streams.
		assertEquals("linkable found", result.getString("status"));

		Map<String, String> visu = stream(answer, "authoringvisu");
		assertEquals("r1.cgr", visu.get("filename"));
		assertEquals("cgr", visu.get("filetype"));
		assertEquals("r1-V", visu.get("fileid"));
		assertEquals("REP1_r1.cgr_authoringvisu", visu.get("corelationID"));
		assertEquals("100", visu.get("filesize"));
		assertEquals("true", visu.get("sync"));
		// The stamp is computed, so only its length is checked, and SD is expected to be rebuilt
		// from it and the stream's type and filename.
		assertEquals(32, visu.get("filewatermarkstamp").length());
		assertEquals("SDv2(2,'',cgr,'" + visu.get("filewatermarkstamp") + "','','cgr','r1.cgr')", visu.get("SD"));
		assertEquals("r1.part", stream(answer, "authoring").get("filename"));
		assertEquals("SDM", stream(answer, "linkable").get("filetype"));
		assertEquals("false", stream(answer, "linkable").get("sync"));
		// derived outputs: pdf is reported under its streamId, XVL as xv2, stale since its cestamp is old
		assertEquals("r1.pdf", stream(answer, "sheetPdf").get("filename"));
		// A derived output's sync follows its cestamp: the provider marks it true only when it
		// equals the object's cestamp, which the XVL output does not.
		assertEquals("true", stream(answer, "sheetPdf").get("sync"));
		assertEquals("false", stream(answer, "xv2").get("sync"));
		// stream gives null for a streamId not listed at all and an empty map for one listed
		// without attributes, so pdf is absent here, not merely empty.
		assertNull(stream(answer, "pdf"));
	}

	@Test
	void fallsBackForAMissingOriginAndListsMissingStreams() throws Exception {
		JsonObject answer = body(getStreamInfo("{'physicalids':['DRW2'],'streamId':['linkable','step']}"));

		JsonObject result = answer.getJsonArray("results").getJsonObject(0);
		// DRW2 has no CAD file origin, so the constant is expected in its place.
		assertEquals(RepConstants._3DEXPERIENCE, result.getString("V_CADFileOrigin"));
		assertEquals("linkable not found", result.getString("status"));
		assertEquals(Map.of(), stream(answer, "linkable"));
		assertEquals(Map.of(), stream(answer, "step"));
	}

	@Test
	void findsADerivedOutputByItsStreamIdOnce() throws Exception {
		// Asking for sheetPdf by name must yield a single entry for it, not a second one through
		// its pdf format; step is listed empty.
		JsonObject answer = body(getStreamInfo("{'physicalids':['REP1'],'streamId':['sheetPdf','step']}"));

		JsonObject result = answer.getJsonArray("results").getJsonObject(0);
		assertEquals(2, result.getJsonArray("streaminfo").size());
		assertEquals("DO1P", stream(answer, "sheetPdf").get("fileid"));
		assertEquals(Map.of(), stream(answer, "step"));
	}

	@Test
	void answersTheErrorsItChecks() throws Exception {
		// One unknown id among the physicalids fails the whole request with 400.
		Response unknown = getStreamInfo("{'physicalids':['REP1','NOPE'],'streamId':['authoring']}");
		assertEquals(400, unknown.getStatus());
		assertEquals("Please Select the right Representation Id", body(unknown).getString("message"));

		Response empty = getStreamInfo("{'physicalids':[],'streamId':['authoring']}");
		assertEquals(400, empty.getStatus());
		assertEquals("Payload doesn't contains any input representation", body(empty).getString("message"));

		// BAD4's visu stream has a checksum that disagrees with its stream descriptor, which is
		// expected to give 500.
		Response mismatch = getStreamInfo("{'physicalids':['BAD4'],'streamId':['authoringvisu']}");
		assertEquals(500, mismatch.getStatus());
		assertEquals("Stream MD5 mismatch with StreamDescriptor", body(mismatch).getString("message"));

		// Without an Authorization header the service throws rather than answering, and the thrown
		// exception carries the 401.
		WebApplicationException noAuthorization = assertThrows(WebApplicationException.class,
				() -> SERVICE.getStreaminfo(request(null, json("{'physicalids':['REP1']}")), null));
		assertEquals(401, noAuthorization.getResponse().getStatus());
	}
}
