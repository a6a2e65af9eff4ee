package com.lanvebex.platform.model.itf;

/**
 * Stand-in for the platform's type: a named value of a derived output.
 */
public class DerivedOutputAttribute {

	private final String name;
	private final String value;

	public DerivedOutputAttribute(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getAttributeName() {
		return name;
	}

	public String getAttributeValue() {
		return value;
	}

	public static DerivedOutputAttribute createFormatAttribute(String format) {
		return new DerivedOutputAttribute("format", format);
	}

	public static DerivedOutputAttribute createFilenameAttribute(String filename) {
		return new DerivedOutputAttribute("filename", filename);
	}

	public static DerivedOutputAttribute createConverterNameAttribute(String converterName) {
		return new DerivedOutputAttribute("converterName", converterName);
	}

	public static DerivedOutputAttribute createChecksumAttribute(String checksum) {
		return new DerivedOutputAttribute("checksum", checksum);
	}

	public static DerivedOutputAttribute createCorelationIDAttribute(String correlationId) {
		return new DerivedOutputAttribute("corelationID", correlationId);
	}

	public static DerivedOutputAttribute createCEStampAttribute(String cestamp) {
		return new DerivedOutputAttribute("cestamp", cestamp);
	}

	public static DerivedOutputAttribute createOptionalKeepAttribute(String name, String value) {
		return new DerivedOutputAttribute(name, value);
	}

	public static DerivedOutputAttribute createConverterAttribute(String name, String value) {
		return new DerivedOutputAttribute(name, value);
	}
}
