/*
 * Drives alterstream through the web service and reads the outcome back with getStreaminfo and the
 * test store. The tests expect a visu stream and a derived output to be replaced together,
 * authoring streams to be refused, the context to be released with no open transaction after a
 * refusal, and a failed derived-output step to leave the old visu stream in place.
 */
package com.lanvebex.representation.v1.services;

import static com.lanvebex.representation.v1.Requests.SERVICE;
import static com.lanvebex.representation.v1.Requests.body;
import static com.lanvebex.representation.v1.Requests.json;
import static com.lanvebex.representation.v1.Requests.signedIn;
import static com.lanvebex.representation.v1.Requests.stream;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.lanvebex.representation.v1.utils.RepAlterStream;

import jakarta.json.JsonObject;
import jakarta.ws.rs.core.Response;

import java.util.Map;

import matrix.db.Context;
import matrix.db.Store;

import org.junit.jupiter.api.Test;

class AlterStreamTest {

	private static Response alterStream(String payload) throws Exception {
		return SERVICE.alterstream(signedIn(json(payload)));
	}

	/**
	 * Wraps the stream entries in one target object whose referencedObject names the given
	 * physical id; streams is pasted in as raw JSON members.
	 */
	private static String target(String id, String streams) {
		return "{'referencedObject':{'source':'https://localhost/3DSpace','type':'3DShape','id':'" + id
				+ "','relativePath':''}," + streams + "}";
	}

	private static JsonObject getStreamInfo(String id) throws Exception {
		return body(SERVICE.getStreaminfo(signedIn(json("{'physicalids':['" + id + "'],'streamId':['authoringvisu','pdf']}")), null));
	}

	@Test
	void replacesTheVisuStreamAndTheDerivedOutput() throws Exception {
		Response response = alterStream("{'streamId':['authoringvisu','pdf'],'receipt':'r','params':[{'key':'title','value':'x'},"
				+ "{'key':'dpi','value':300}],'targetObjects':[" + target("ALT5", "'sourceRepCEStamp':'CE5',"
				+ "'authoringvisu':{'filename':'v.cgr','filetype':'cgr','md5checksum':'{MD5}AB12','corelationID':'c1'},"
				+ "'pdf':{'filename':'d.pdf','filetype':'pdf','md5checksum':'cd34','corelationID':'c2'}") + "]}");

		assertEquals(200, response.getStatus());
		assertEquals(true, body(response).getBoolean("SUCCESS"));
		JsonObject answer = getStreamInfo("ALT5");
		Map<String, String> visu = stream(answer, "authoringvisu");
		assertEquals("v.cgr", visu.get("filename"));
		// The checksum {MD5}AB12 is expected back as ab12, with the prefix dropped and the hex
		// lowered, and SD carries the same value.
		assertEquals("ab12", visu.get("filewatermarkstamp"));
		assertEquals("SDv2(2,'',cgr,'ab12','','cgr','v.cgr')", visu.get("SD"));
		Map<String, String> pdf = stream(answer, "pdf");
		assertEquals("d.pdf", pdf.get("filename"));
		assertEquals("cd34", pdf.get("filewatermarkstamp"));
		assertEquals("true", pdf.get("sync"));
		// old.pdf was deleted; the params are the new derived output's attributes
		assertEquals(2, answer.getJsonArray("results").getJsonObject(0).getJsonArray("streaminfo").size());
		// The params are checked in the store itself; the number 300 sent in the payload is
		// expected to be stored as the string 300.
		JsonObject attributes = Store.get("ALT5").getJsonArray("derivedOutputs").getJsonObject(0).getJsonObject("attributes");
		assertEquals("x", attributes.getString("title"));
		assertEquals("300", attributes.getString("dpi"));
	}

	@Test
	void refusesToAlterAuthoringStreams() throws Exception {
		Response dropped = alterStream("{'streamId':['authoringvisu'],'targetObjects':["
				+ target("ALT5", "'authoring':{'filename':'a.part','filetype':'part','md5checksum':'1','corelationID':'c'}") + "]}");
		// With only an authoring entry while authoringvisu is asked, the test expects the 400
		// saying no input representation is left.
		assertEquals(400, dropped.getStatus());
		assertEquals("Payload doesn't contains any input representation", body(dropped).getString("message"));

		// Asking for the authoring stream itself is expected to be refused with 403, and a JSON
		// body cut short with 400.
		Response forbidden = alterStream("{'streamId':['authoring','authoringvisu'],'targetObjects':[" + target("ALT5", "'x':1") + "]}");
		assertEquals(403, forbidden.getStatus());

		assertEquals(400, alterStream("{'streamId':[").getStatus());
	}

	@Test
	void releasesTheContextWhenItRefusesThePayload() throws Exception {
		for (String payload : new String[] {"{'streamId':['pdf'],'targetObjects':[]}",
				"{'streamId':['authoring'],'targetObjects':[" + target("ALT5", "'x':1") + "]}"}) {
			Context context = new Context("alice", "ctx::Designer");
			new RepAlterStream(context).alternateStreams(signedIn(json(payload)));
			// After each refusal the context must have no transaction open and still run as the
			// signed-in user.
			assertFalse(context.isTransactionActive(), payload);
			assertEquals("alice", context.getUser(), payload);
		}
	}

	@Test
	void abortsWhenTheDerivedOutputStepFails() throws Exception {
		// The pdf entry has an empty md5checksum, which the test expects to make the
		// derived-output step fail and the whole request answer 500.
		Response response = alterStream("{'streamId':['authoringvisu','pdf'],'targetObjects':[" + target("ABT6",
				"'authoringvisu':{'filename':'n.cgr','filetype':'cgr','md5checksum':'ee11','corelationID':'c1'},"
				+ "'pdf':{'filename':'n.pdf','filetype':'pdf','md5checksum':'','corelationID':'c2'}") + "]}");

		assertEquals(500, response.getStatus());
		JsonObject answer = getStreamInfo("ABT6");
		// a6.cgr is the visu stream the store held before, so the replacement made earlier in the
		// same request must not survive; pdf stays listed but with no attributes.
		assertEquals("a6.cgr", stream(answer, "authoringvisu").get("filename"));
		assertEquals(Map.of(), stream(answer, "pdf"));
	}
}
