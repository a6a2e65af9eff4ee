/*
 * Collects one representation's identity fields and a list of StreamInfo entries, then serialises
 * them into a JSON object. Entries are added in three ways: from IStreamInformation metadata, from
 * a DerivedOutputStreamKey, or as an empty placeholder for a stream type that was not found.
 * getStreamInfo looks entries up by file type. buildOneRepJsonObject writes the scalar fields and
 * a "stream info" array, building each entry with the request-kind flag held by this object.
 */
package com.lanvebex.representation.v1.utils;

import com.lanvebex.platform.model.CommonWebException;
import com.lanvebex.platform.model.itf.DerivedOutputStreamKey;
import com.lanvebex.platform.model.itf.IStreamInformation;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class RepInfo {

	protected static final Logger _log = LoggerFactory.getLogger(RepInfo.class);

	private String physicalid = "";
	private String type = "";
	/**
	 * No default, unlike the other strings: it must be non-null before buildOneRepJsonObject,
	 * because JsonObjectBuilder.add rejects null values.
	 */
	private String cestamp;
	private String V_CADFileOrigin = "";
	private String status = "";
	private List<StreamInfo> streamInfos;
	/**
	 * Passed to every StreamInfo.streamInfoBuilder call when the JSON array is built.
	 */
	private boolean isGetStreamInfoRequest;

	public RepInfo(String physicalid, String cestamp, boolean isGetStreamInfoRequest) {
		this.physicalid = physicalid;
		this.cestamp = cestamp;
		this.isGetStreamInfoRequest = isGetStreamInfoRequest;
		streamInfos = new ArrayList<>(4);
	}

	RepInfo(String physicalId) {
		// The cestamp starts as "notset" and the request flag as false until setCEstamp is called.
		this(physicalId, "notset", false);
	}

	void setStatus(String status) {
		this.status = status;
	}

	void setCEstamp(String cestamp) {
		this.cestamp = cestamp;
	}

	public void setType(String type) {
		this.type = type;

	}

	public void setCADFileOrigin(String mechanism) {
		this.V_CADFileOrigin = mechanism;

	}

	boolean addStreamInfo(StreamInfo streamInfo) {
		return streamInfos.add(streamInfo);
	}

	String getCEstamp() {
		return cestamp;
	}

	String getPhysicalId() {
		return physicalid;
	}

	public String getType() {
		return type;
	}

	public String getCADFileOrigin() {
		return V_CADFileOrigin;
	}

	/**
	 * Matching ignores case, and the first match in insertion order wins. A null type, or no
	 * match, yields null.
	 */
	StreamInfo getStreamInfo(String streamType) {

		if (streamType == null)
			return null;

		for (StreamInfo streamInfo : streamInfos) {
			if (streamType.equalsIgnoreCase(streamInfo.getFileType()))
				return streamInfo;

		}
		return null;

	}

	List<StreamInfo> getAllStreamInfos() {
		// Hands out the live list, so callers that add to or remove from it change this object's
		// JSON output.
		return streamInfos;
	}

	int getNbStreamInfo() {

		return streamInfos.size();
	}

	private JsonArray getStreamInfos() {
		JsonArrayBuilder jsonSiArrayBuilder = Json.createArrayBuilder();
		for (StreamInfo streamInfo : streamInfos) {
			jsonSiArrayBuilder.add(streamInfo.streamInfoBuilder(isGetStreamInfoRequest));
		}
		return jsonSiArrayBuilder.build();
	}

	// get informations out of IStreamInformation
	void setStreamInformation(String streamType, IStreamInformation iStreamInformation, String filename,
			String sd, String Id, String correlationId, String checksum) {
		// A CommonWebException from any getter is logged and swallowed. Because the add comes
		// last, a failure leaves the list unchanged.
		try {
			String persistencyName = iStreamInformation.getPersistencyName();
			_log.debug(" setStreamInformation {} - entering for {}", streamType, filename);
			// A non-empty persistency type wins; otherwise the late type is used, even if it is
			// null.
			String streamFormat =
					RepInfo.getFileType(iStreamInformation.getPersistencyType(), iStreamInformation.getLateType());
			boolean isUpToDateSync = iStreamInformation.getSynchronizationStatus();
			StreamInfo streamInfo = new StreamInfo(streamType, filename, persistencyName, streamFormat,
					checksum, Id);
			streamInfo.setCorrelationId(correlationId);
			streamInfo.setSyncStatus(isUpToDateSync);
			streamInfo.setSD(sd);
			streamInfo.setFileSize(iStreamInformation.getFileSize().toString());
			this.streamInfos.add(streamInfo);
			_log.debug("StreamInfo - {} ", streamInfo);
			_log.debug("File Size - {}, Syncstatus={} ", iStreamInformation.getFileSize(),
					isUpToDateSync);
			_log.debug(" setStreamInformation {} - exiting", streamType);
		} catch (CommonWebException e) {
			_log.error("Error in setStreamInformation {}", streamType, e);
		}
	}

	void setDOInformation(String queryStreamType, DerivedOutputStreamKey dosk,
			String guid, boolean isUpToDateSync) {

		String format = dosk.getFormat();
		// A null query type is treated as empty, and an empty type falls back to the key's format.
		// For example, null with format "XVL" becomes "xv2", while a query type "XVL" also maps to
		// "xv2". The format passed to StreamInfo stays "XVL".
		String dosType = queryStreamType == null ? "" : queryStreamType;

		String streamType = dosType.isEmpty() ? format : dosType;

		if ("XVL".equalsIgnoreCase(streamType))
			streamType = "xv2";

		// The key's filename serves as both the persistency name and the file name.
		String persistencyName = dosk.getFilename();
		String filename = dosk.getFilename();
		_log.debug(" setDOInformation - entering  for {} {}", dosType, filename);
		String Id = dosk.getId();
		String checksum = dosk.getChecksum();

		StreamInfo streamInfo = new StreamInfo(streamType, filename, persistencyName, format, checksum,
				Id);
		streamInfo.setCorrelationId(guid);
		streamInfo.setSyncStatus(isUpToDateSync);
		streamInfo.setFileSize(dosk.getFileSize().toString());
		this.streamInfos.add(streamInfo);

		_log.debug(" setDOInformation - exiting");
	}

	JsonObject buildOneRepJsonObject() {
		_log.debug(" buildOneRepJsonObject - entering for {}", physicalid);
		JsonObjectBuilder rep = Json.createObjectBuilder();
		rep.add(RepConstants.PHYSICALID, physicalid);
		rep.add(RepConstants.TYPE, getType());
		rep.add(RepConstants.CESTAMP, getCEstamp());
		rep.add(RepConstants.V_CADFileOrigin, getCADFileOrigin());
		// Status is omitted entirely while it is empty, which is the default until setStatus gives
		// it a value.
		if (!status.isEmpty())
			rep.add(RepConstants.STATUS, status);
		rep.add(RepConstants.STREAMINFO, getStreamInfos());
		_log.debug(" buildOneRepJsonObject - exiting");
		return rep.build();

	}

	void setStreamnotFoundInfo(String streamType) {
		// no result
		_log.debug("{} Not Found", streamType);
		// The placeholder keeps the requested type in the output array, with every other field
		// empty.
		StreamInfo streamInfo = new StreamInfo(streamType, "", "", "", "", "");
		streamInfos.add(streamInfo);
	}

	private static String getFileType(String persistancyType, String LateType) {
		if (null != persistancyType && !persistancyType.isEmpty()) {
			_log.debug("Persistancy is {} Type", persistancyType);
			return persistancyType;
		} else {
			_log.debug("Persistancy Type is not set, use lateType {}", LateType);
			return LateType;
		}

	}
}
