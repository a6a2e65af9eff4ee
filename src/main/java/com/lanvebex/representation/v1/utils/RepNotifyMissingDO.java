package com.lanvebex.representation.v1.utils;

import com.lanvebex.representation.v1.events.EventPublisher;
import com.lanvebex.representation.v1.events.RepFakeEvent;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.PropertyUtil;
import com.matrixone.enovia.bps.notifications.NotificationService;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.json.JsonReader;
import jakarta.json.stream.JsonParsingException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import matrix.db.BusinessObject;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.BusinessObjectWithSelectList;
import matrix.db.Context;
import matrix.util.StringList;

/**
 * Handles a missing derived-output notification: checks each input id in the database and
 * publishes a request event for each supported representation.
 */
public class RepNotifyMissingDO extends RepModelerBase {

	public static final String attrKindOfRep = "type.kindof[PLMCoreRepReference]";
	public static final String attrKindOfDrawing = "type.kindof[Drawing]";
	public static final String SELECT_PHYSICAL_ID = "physicalid";
	public static final String SELECT_EXISTS = "exists";
	public static final String SELECT_TYPE = "type";
	public static final String SELECT_CESTAMP = "cestamp";
	private static final String ID = "id";
	private static final String FORMAT = "format";
	private static final String STATUS = "status";
	/**
	 * The region, read from configuration by each construction.
	 */
	private String _geo;

	/**
	 * Each entry starts as "UnknownObject" and keeps that status unless it is found in the
	 * database and updated.
	 */
	static class Rep_DO { // simple IN/OUT rep object for NMD
		final String physId;
		final String format; // keep it as is
		String status;

		public Rep_DO(String id, String format) {
			this.status = "UnknownObject"; // default
			this.physId = id;
			this.format = format;
		}

		@Override
		public String toString() {
			return "(" + physId + ", " + format + " ==> " + status + ")";
		}
	};

	String serviceURL;
	List<Rep_DO> repDOs;

	public RepNotifyMissingDO(final Context context) {
		super(context);
		captureGlobalParameters();
	}


	public Response raiseEvents(final HttpServletRequest request) throws JsonParsingException {
		parseJSOnObject(request);
		// An empty array, or one whose entries all lack an id, is rejected with 400.
		if (repDOs.isEmpty()) { // should be an error
			_log.error("ERROR no valid Rep in input payload");
			return Response.status(400)
					.entity(ErrorMsgConstants.BuildJsonError(ErrorMsgConstants.NOINPUTREP))
					.type(MediaType.APPLICATION_JSON).build();
		}

		this.checkAndTreatBO();
		// once object have been treated we can answer the DS (why not sooner ??)
		String bodyAnswer = generateAnswerBody();
		return Response.status(200).entity(bodyAnswer).type(MediaType.APPLICATION_JSON).build();
	}

	private int parseJSOnObject(HttpServletRequest request) throws JsonParsingException {
		_log.debug(" RepNotifyMissingDO parseJSOnObject - entering");

		JsonReader jsonReader = null;
		try {

			jsonReader = Json.createReader(request.getInputStream());
			JsonArray jsonPayload = jsonReader.readArray();

			_log.debug("NotifyMissingDO JSON ::{}", jsonPayload.toString());
			int count = jsonPayload.size();
			// Rebuilt on every parse, so the list holds only the current request's entries.
			repDOs = new ArrayList<>(count);
			String idKey, formatKey;
			for (int i = 0; i < count; i++) {

				JsonObject jsonItem = jsonPayload.getJsonObject(i);

				idKey = jsonItem.getString(RepNotifyMissingDO.ID, null);

				if (null != idKey && !idKey.isEmpty()) {
					formatKey = jsonItem.getString(RepNotifyMissingDO.FORMAT, null);
					// A missing format is echoed back as an empty string.
					if (formatKey == null) {
						formatKey = "";
					}
					repDOs.add(new Rep_DO(idKey, formatKey));

				} else {
					_log.warn("entry in input payload with no 'id' ?? {}/{}", i, count);
				}

			}
			_log.debug(" RepNotifyMissingDO parseJSOnObject - exiting");
			return 1;
		} catch (IOException e) {
			_log.error("ERROR in parseJSOnObject ", e);
			return 0;
		} finally {
			// jsonReader stays null if createReader throws
			if (jsonReader != null) {
				jsonReader.close();
			}
		}
	}

	private void checkAndTreatBO() {

		// start from IDs to get a real BO
		// 1 - check if exists
		List<String> idList = new ArrayList<>(repDOs.size());
		for (Rep_DO rep_do : repDOs) {
			idList.add(rep_do.physId);
		}

		StringList selects = new StringList(8);
		selects.add(SELECT_PHYSICAL_ID);
		selects.add(SELECT_EXISTS);
		selects.add(SELECT_TYPE);
		selects.add(attrKindOfRep);
		selects.add(attrKindOfDrawing);
		selects.add(SELECT_CESTAMP);
		try {
			BusinessObjectWithSelectList boList = BusinessObject.getSelectBusinessObjectData(this._Context,
					new StringList(idList), selects, false);

			String tenant = this._Context.getTenant();

			final int size = boList.size();
			String exists, idKey, status, statusOnBO, isaRep;
			BusinessObjectWithSelect boWithSelect;

			for (int i = 0; i < size; i++) {

				// Objects that do not exist keep their initial status from parsing because the
				// loop skips them.
				status = "UnknownObject"; // default

				boWithSelect = (BusinessObjectWithSelect) boList.getElement(i);
				exists = boWithSelect.getSelectData(SELECT_EXISTS);
				_log.debug("Select Exists = {}", exists);
				if (!Boolean.parseBoolean(exists)) {
					_log.error("Object doesn't exists in database");
					continue;
				}
				idKey = boWithSelect.getSelectData(SELECT_PHYSICAL_ID);
				isaRep = boWithSelect.getSelectData(attrKindOfRep);

				_log.debug("{} inputIsRep: {}", idKey, isaRep);
				// The kindof select returns the text "TRUE" or "FALSE", so the check compares
				// strings case-insensitively.
				if ("TRUE".equalsIgnoreCase(isaRep)) {
					statusOnBO = "NotRequested"; // rep status
					String ceStamp = boWithSelect.getSelectData(SELECT_CESTAMP);
					String eventClassName = getEventClass(boWithSelect); // can we assume that the 'TYPE' has to match? // i don't think so!!

					String messagePayload = null;

					// TODO: and see if the DO are known BOs in DB?
					String streamFormatName = "TODO_Fileformat";
					String streamTypeName = "TODO_SourceFormat";
					String checksum = "TODO_MD5";

					// for now the impl. of those events is for type Drawing only...
					if (RepConstants.DRAWING.equalsIgnoreCase(eventClassName)) {
						messagePayload = RepFakeEvent.buildPublishMessage(idKey, eventClassName, this._Context, streamFormatName,
								streamTypeName, checksum, ceStamp, _geo, serviceURL);
					} else {
						_log.warn("Not supported type {} id{}", eventClassName, idKey);
						statusOnBO = "UnsupportedFormat";
					}

					// now build and push the message
					_log.debug("event payload:{}", messagePayload);

					// The status becomes "Requested" only when a payload was built and the
					// publisher reports that it was sent.
					if (null != messagePayload && EventPublisher.sendNotification(messagePayload, _geo, tenant)) {
						// success!
						statusOnBO = "Requested";
					}

				} else { // not a rep? to be seen, leave here for now
					_log.info("{} not a Rep, skip it", idKey);
					statusOnBO = "UnknownObject";
				}
				// Only the first entry with this physical id is updated; duplicate ids in the
				// input keep their default status.
				if (!setStatusOnRepDO(idKey, statusOnBO)) {
					_log.error("coulnd't update {} with status={}", idKey, statusOnBO);
				}

			}

		} catch (Exception e) {
			// Any failure stops the loop, and unprocessed entries are answered with their default
			// status.
			_log.error("Exception while checking objects given as input ", e);
		}
	}

	private String getEventClass(BusinessObjectWithSelect boWithSelect) {

		String idKey = boWithSelect.getSelectData(SELECT_PHYSICAL_ID);
		String theRealTypeName = boWithSelect.getSelectData(SELECT_TYPE);
		String isaDrawing = boWithSelect.getSelectData(attrKindOfDrawing);
		_log.debug("{} of type {} IsADrawing: {}", idKey, theRealTypeName, isaDrawing);

		//can a rep be at the same time a Drawing and something else ? we don't care!
		if ("TRUE".equalsIgnoreCase(isaDrawing)) {
			return RepConstants.DRAWING;
		}
		return theRealTypeName;
	}


	private boolean setStatusOnRepDO(final String physIdKey, final String status) {

		// An empty id or an empty status never updates an entry.
		if (!physIdKey.isEmpty() && !status.isEmpty()) {
			for (Rep_DO rep_do : repDOs) {
				if (rep_do.physId.equals(physIdKey)) {
					rep_do.status = status;
					return true;
				}
			}

		}
		return false;

	}

	private String generateAnswerBody() {

		JsonArrayBuilder jsonArray = Json.createArrayBuilder();

		for (Rep_DO rep_do : repDOs) {
			JsonObjectBuilder jsonInputBuilder = Json.createObjectBuilder();
			// fill in the Json object
			jsonInputBuilder.add(ID, rep_do.physId);
			jsonInputBuilder.add(FORMAT, rep_do.format); // always same as received (or empty)
			jsonInputBuilder.add(STATUS, rep_do.status);
			jsonArray.add(jsonInputBuilder);
		}

		return jsonArray.build().toString();
	}

	/**
	 * Read the different global params as they might be used repeatedly
	 *
	 * @return success/failing state to determine if (one of) those parameter is empty or null
	 */
	boolean captureGlobalParameters() {
		String _geoURL, masterURL;

		try {
			masterURL = PropertyUtil.getAdminProperty(_Context, "program", "eServiceSystemInformation.tcl",
					"MessagingURL");
			_geoURL = PropertyUtil.getEnvironmentProperty(_Context, "SERVICE_URL");

			NotificationService ns = new NotificationService(_Context);
			serviceURL = ns.get3DSpaceURL();

		} catch (FrameworkException e) {
			_log.error("cannot get serviceURL", e);
			e.printStackTrace();
			return false;
		}

		_log.debug("URL {}; geoURL {}; serviceURL {}", masterURL, _geoURL, serviceURL);
		// the regional information sits before the first dash of _geoURL
		int firstDashPosition = _geoURL.indexOf("-", 1); // 1 first char needs to be skipped

		if (firstDashPosition > 0) { // extract substring
			_geo = _geoURL.substring(1, firstDashPosition);
		}
		// When no region can be extracted, both the geo and the service URL fall back to fixed
		// defaults.
		if (null == _geo || _geo.isEmpty()) { // fall back to defaults
			_geo = "euw";
			serviceURL = "https://default3DSpaceURLforODT";
		}

		return true;
	}

}
