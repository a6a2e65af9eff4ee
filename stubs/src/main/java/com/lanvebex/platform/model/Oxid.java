package com.lanvebex.platform.model;

/**
 * Stand-in for the platform's type: an object's identification.
 */
public class Oxid {

	private final String physicalid;
	private final String type;
	private final String kind;

	public Oxid(String physicalid, String type, String kind) {
		this.physicalid = physicalid;
		this.type = type;
		this.kind = kind;
	}

	public String getPhysicalid() {
		return physicalid;
	}

	public String getType() {
		return type;
	}

	public String getKind() {
		return kind;
	}
}
