package com.lanvebex.platform.model.itf;

import java.util.Set;

/**
 * Stand-in for the platform's type: one derived output of one object.
 */
public class DerivedOutputStreamKey {

	private final String physicalId;
	private final String format;
	private final String filename;
	private final String id;
	private final String checksum;
	private final Long fileSize;
	private final Set<DerivedOutputAttribute> attributes;

	public DerivedOutputStreamKey(String physicalId, String format, String filename, String id, String checksum,
			Long fileSize, Set<DerivedOutputAttribute> attributes) {
		this.physicalId = physicalId;
		this.format = format;
		this.filename = filename;
		this.id = id;
		this.checksum = checksum;
		this.fileSize = fileSize;
		this.attributes = attributes;
	}

	public String getPhysicalId() {
		return physicalId;
	}

	public String getFormat() {
		return format;
	}

	public String getFilename() {
		return filename;
	}

	public String getId() {
		return id;
	}

	public String getChecksum() {
		return checksum;
	}

	public Long getFileSize() {
		return fileSize;
	}

	public Set<DerivedOutputAttribute> getStreamAttributes() {
		return attributes;
	}
}
