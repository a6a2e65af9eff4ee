/*
 * Checks StreamDescriptor parsing of the SDv0, SDv1 and SDv2 forms, how StreamDescriptorList picks
 * its master, linkable and visu descriptors, and which attributes StreamInfo writes to its JSON.
 */
package com.lanvebex.representation.v1.utils;

import static com.lanvebex.representation.v1.Requests.attributes;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import matrix.util.MatrixException;

import org.junit.jupiter.api.Test;

/**
 * The rules getStreamInfo rests on: stream descriptors, their kinds, and a stream's JSON.
 */
class StreamRulesTest {

	private static final String AUTHORING = "SDv2(1,'',part,'w1','s1','part','a.part')";
	private static final String LINKABLE = "SDv2(1,'linkable',SurpacSDM,'w2','s2','','a.sdm')";
	private static final String VISU = "SDv1(2,'',cgr,'w3','cgr','a.cgr')";

	@Test
	void parsesEachDescriptorVersion() throws MatrixException {
		// An SDv0 has four fields; toString fills it out to the seven-field form, repeating the
		// type in the sixth field and leaving the fifth and the filename empty.
		StreamDescriptor v0 = new StreamDescriptor("SDv0(1,'',part,'w0')");
		assertEquals("SDv0(1,'',part,'w0','','part','')", v0.toString());

		StreamDescriptor v1 = new StreamDescriptor(VISU);
		assertEquals(2, v1.getFormat());
		assertEquals("cgr", v1.getTypeLate());
		assertEquals("a.cgr", v1.getFileName());

		StreamDescriptor v2 = new StreamDescriptor(LINKABLE);
		assertEquals("linkable", v2.getRole());
		assertEquals("SurpacSDM", v2.getTypeLate());
		assertEquals("a.sdm", v2.getFileName());

		// A comma inside the quoted filename stays part of the name.
		assertEquals("a,b.part", new StreamDescriptor("SDv2(1,'',part,'w','s','part','a,b.part')").getFileName());
	}

	@Test
	void rejectsAnInvalidDescriptor() {
		// A descriptor with too few fields for its version, an unknown version, or one bad member
		// of a list is rejected with MatrixException.
		assertThrows(MatrixException.class, () -> new StreamDescriptor("SDv1(1,'',part,'w')"));
		assertThrows(MatrixException.class, () -> new StreamDescriptor("SDv3(1,'',part,'w','s','part','a')"));
		assertThrows(MatrixException.class, () -> new StreamDescriptorList(AUTHORING + ":SDv0(1,'',part,'w','x')"));
	}

	@Test
	void sortsDescriptorsByFormatAndRole() throws MatrixException {
		// Entries are separated by colons, an empty entry between them is accepted, and each role
		// is found whatever the order.
		StreamDescriptorList list = new StreamDescriptorList(VISU + ":" + LINKABLE + "::" + AUTHORING);
		assertEquals(AUTHORING, list.getMasterSD().getsSD());
		assertEquals(LINKABLE, list.getLinkableSD().getsSD());
		assertEquals(VISU, list.getVisuSD().getsSD());

		StreamDescriptorList noAuthoring = new StreamDescriptorList(LINKABLE + ":SDv2(2,'role',cgr,'w','s','cgr','x.cgr')");
		// With no authoring descriptor the master falls back to the linkable one itself, and a
		// format-2 descriptor with a role is not taken as visu.
		assertSame(noAuthoring.getLinkableSD(), noAuthoring.getMasterSD());
		assertEquals(null, noAuthoring.getVisuSD());
	}

	@Test
	void writesAStreamAsJson() {
		// streamInfoBuilder(true) writes sync; for a derived pdf with a watermark it is false and
		// format is set.
		Map<String, String> derived = attributes(new StreamInfo("pdf", "p.pdf", "p.pdf", "pdf", "w", "id").streamInfoBuilder(true).build());
		assertEquals("pdf", derived.get("format"));
		assertEquals("false", derived.get("sync"));

		Map<String, String> partial = attributes(new StreamInfo("pdf", "p.pdf", "p.pdf", "pdf", "", "id").streamInfoBuilder(true).build());
		// An empty watermark leaves format out.
		assertFalse(partial.containsKey("format"));

		Map<String, String> linkable = attributes(new StreamInfo("linkable", "a", "a", "SurpacSDM", "w", "id").streamInfoBuilder(true).build());
		assertFalse(linkable.containsKey("format"));
		// A linkable stream gets no format, and its filetype is written as SDM rather than the
		// longer type it was built with.
		assertEquals("SDM", linkable.get("filetype"));

		Map<String, String> authoring = attributes(new StreamInfo("authoring", "a", "a", "part", "w", "id").streamInfoBuilder(true).build());
		assertEquals("true", authoring.get("sync"));
		assertFalse(attributes(new StreamInfo("authoring", "a", "a", "part", "w", "id").streamInfoBuilder(false).build()).containsKey("sync"));
		// A stream whose fields are all empty writes no attributes at all.
		assertTrue(attributes(new StreamInfo("pdf", "", "", "", "", "").streamInfoBuilder(true).build()).isEmpty());
	}
}
