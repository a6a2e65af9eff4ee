/*
 * Answers a request for representation streams. The constructor reads physical ids, requested
 * stream ids and an optional ticket list from JSON into instance fields. getRepStreamInformation
 * then resolves each id to a navigation object, fetches its stream information and selected file
 * data, and fills one RepInfo per id in the shared result map. Visu, authoring and linkable
 * streams are matched to a file by checksum or by a role-and-format file name, while
 * derived-output formats are handled in getRepDOInformation. The response is a JSON results array,
 * plus a download ticket and URL when one is asked for.
 */
package com.lanvebex.representation.v1.utils;

import com.lanvebex.platform.model.CommonWebException;
import com.lanvebex.platform.model.Oxid;
import com.lanvebex.platform.model.itf.DerivedOutputAttribute;
import com.lanvebex.platform.model.itf.DerivedOutputManagementProvider;
import com.lanvebex.platform.model.itf.DerivedOutputStreamKey;
import com.lanvebex.platform.model.itf.DownloadTicketData;
import com.lanvebex.platform.model.itf.ICommonCheckoutTicketData;
import com.lanvebex.platform.model.itf.IOxidService;
import com.lanvebex.platform.model.itf.IStreamCheckoutInfos;
import com.lanvebex.platform.model.itf.IStreamCheckoutInfosBuilder;
import com.lanvebex.platform.model.itf.IStreamInformation;
import com.lanvebex.platform.model.itf.IStreamInformationList;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.itf.nav.INavBusProvider;
import com.lanvebex.platform.model.services.IdentificationServicesProvider;
import com.lanvebex.platform.model.services.NavigationServicesProvider;
import com.lanvebex.platform.model.services.StreamCommonCheckoutProvider;
import com.lanvebex.platform.model.services.StreamManagementProvider;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.json.JsonValue;
import jakarta.json.stream.JsonParsingException;
import jakarta.resource.ResourceException;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import matrix.db.BusinessObject;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.BusinessObjectWithSelectList;
import matrix.db.Context;
import matrix.util.MatrixException;
import matrix.util.StringList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StreamInfoGenerator {
	protected static final Logger _log = LoggerFactory.getLogger (StreamInfoGenerator.class);
	/**
	 * Prefix on stored file checksums. checkSumMDCheck strips it from stream digests and
	 * getFileIndex adds it back when searching checksumList, so both sides compare as the prefix
	 * followed by the lowercased digest.
	 */
	public static final String MD5PREFIX = "{MD5}";

	// input
	List<String> _listPhysicalIds = null;
	/**
	 * Requested stream keys that getDOFormat does not map to a derived-output format, such as the
	 * visu, authoring or linkable keys. Replaced by a sized list when the request has a stream id
	 * array.
	 */
	List<String> streamList = new ArrayList<String>();
	/**
	 * Derived-output formats extracted from the stream id array. It stays null when that array is
	 * absent, which makes getRepStreamInformation skip the derived-output step.
	 */
	List<String> doList;
	/**
	 * Keyed by physical id and seeded with null values during parsing. getRepStreamInformation
	 * overwrites each value with a RepInfo, derived-output data is added to those same objects,
	 * and every value is serialized into the results array.
	 */
	Map<String,RepInfo> result;
	/**
	 * Derived-output keys chosen for a ticket by getRepDOInformation. Used only when no
	 * representation stream produced checkout info.
	 */
	List<DerivedOutputStreamKey> listDOKeys;
	List<String> ticketStreamList = new ArrayList<String>();   // for which stream(s) a ticket is requested : empty, all or some
	/**
	 * True only when the request has no ticket key at all. An empty ticket array leaves it false,
	 * so no stream gets a ticket.
	 */
	boolean _ticketForAllStreams = false;

	/**
	 * Parses at construction, and the returned status is not kept, so a failed parse shows only
	 * through fields left null or empty. One instance serves one request, since
	 * getRepStreamInformation writes into result and listDOKeys.
	 */
	public StreamInfoGenerator(JsonObject jsonObject) {
		parseJsonObject(jsonObject);
	}


	private int parseJsonObject(JsonObject jsonObject) {
		_log.debug(" parseJsonObject - entering");
		try {
			if (jsonObject.getValueType().equals(JsonValue.ValueType.OBJECT)) {
				if (jsonObject.containsKey(RepConstants.PHYSICALIDS)) {
					JsonArray physicalids = jsonObject.getJsonArray(RepConstants.PHYSICALIDS);
					int len = physicalids.size();
					_listPhysicalIds = new ArrayList<String>(len);
					result = new HashMap<String, RepInfo>(len);
					// Each id is also seeded into result. A duplicate id appears twice in the list
					// but only once in the map.
					for (int i = 0; i < len; i++) {
						// getString throws on a non-string entry. The catch below logs it and
						// returns 0, leaving the fields filled up to that point.
						String pid = physicalids.getString(i);
						_listPhysicalIds.add(pid);
						result.put(pid, null);
					}
				} else {
					_log.error("no physicalId in json");
				}
				if (jsonObject.containsKey(RepConstants.STREAMID)) {
					JsonArray streamIds = jsonObject.getJsonArray(RepConstants.STREAMID);
					int len = streamIds.size();
					streamList = new ArrayList<>(len);
					doList = new ArrayList<String>(len);
					for (int i = 0; i < len; i++) {
						String s = streamIds.getString(i);
						// A non-null format marks a derived-output request, and only that format
						// goes to doList. Anything else is kept as a stream key.
						String doFormat = RepModelerBase.getDOFormat(s);
						if (doFormat == null)
							streamList.add(s);
						else {
							_log.debug("DO- case: extracted format is {}", doFormat);
							doList.add(doFormat);
						}
					}
				} else {
					_log.error("no StreamId in json");
				}
				// to request ticket related to some/all stream(s)
				if (jsonObject.containsKey(RepConstants.TICKET)) {
					// Entries are kept as given and may name stream keys or derived-output formats
					// and streamIds. A stream named only here is still looked up, so that its
					// ticket can be built.
					JsonArray theStreams = jsonObject.getJsonArray(RepConstants.TICKET);
					int len = theStreams.size();
					_log.debug("ticket array with {} values", len);
					for (int i = 0; i < len; i++) {
						String s = theStreams.getString(i);
						ticketStreamList.add(s);
					}
				}
				else { // no explicit ticket list: a ticket is requested for all streams
					_ticketForAllStreams = true;
				}
			}
			_log.debug(" parseJsonObject - exiting");
			return 1;
		} catch (Exception e) {
			_log.error("ERROR in parseJSOnObject ", e);

		}
		return 0;
	}


	/**
	 * needTicket gates all ticket work, and needAllMinus is only passed on to each RepInfo.
	 * Failures become JSON error responses: a NullPointerException or an unmatched checksum gives
	 * 500, JSON parsing errors and a ResourceException give 400, and anything else gives 500.
	 * _listPhysicalIds is read before the try, so it must have been parsed.
	 */
	public Response getRepStreamInformation(Context context, boolean needTicket, boolean needAllMinus) {
		int lenP = _listPhysicalIds.size();
		_log.debug(" getRepStreamInformation - entering with nbId={}", lenP);

		// An empty physical id array gives 400 before any service call.
		if (lenP <= 0) {
			return Response.status(400)
					.entity(ErrorMsgConstants.BuildJsonError(ErrorMsgConstants.NOINPUTREP))
					.type(MediaType.APPLICATION_JSON).build();
		}
		try {
			Map<String, BusinessObjectWithSelect> phyIdBobject = new HashMap<>(lenP);

			IOxidService idSrv = IdentificationServicesProvider.getOxidService();
			INavBusProvider navServices = NavigationServicesProvider.getNavBusProvider();
			List<Oxid> listOxid = idSrv.getOxidsFromPids(context, _listPhysicalIds);

			// If the number of nav objects built from these oxids differs from the number of
			// requested ids, the request ends in a ResourceException and a 400.
			int size = listOxid.size();
			// Maps each nav object back to its physical id. It drives both the stream-info lookup
			// and the selected-row lookup below.
			Map<INavBusObject, String> mapBObjPid = new HashMap<INavBusObject, String>(size);
			LinkedList<INavBusObject> navBobjects = new LinkedList<INavBusObject>();
			for (Oxid oxid : listOxid) {
				INavBusObject osobject = navServices.createNavBusObject(context, oxid);
				mapBObjPid.put(osobject, oxid.getPhysicalid());
				navBobjects.add(osobject);
			}
			// call 3DSPACE (or cache) for Stream Information
			if (lenP == navBobjects.size()) {
				Map<INavBusObject, IStreamInformationList> mapStreamInfo = StreamManagementProvider
						.getStreamInformationServices().getStreamInformations(context, navBobjects);
				// The three format.file selects return one entry per file and are indexed together
				// below. A position found in the checksum or name list is also used in the file id
				// list.
				StringList busSelect = new StringList(8);
				busSelect.addAll(new String[]{"attribute[StreamDescriptors]", "format.file.fileid", "format.file.checksum",
						"format.file.name", "cestamp", "type", "attribute[XCADRepExtension.V_CADFileOrigin]"});

				// needed to avoid several loop on navBobjects to get some information again (checksum, filenames, ..)
				BusinessObjectWithSelectList bosList = BusinessObject.getSelectBusinessObjectData(context,
						new StringList(_listPhysicalIds), busSelect, false);
				for (Iterator iterator = bosList.iterator(); iterator.hasNext();) {
					BusinessObjectWithSelect bo = (BusinessObjectWithSelect) iterator.next();
					// Indexes the selected rows by physical id, so each nav object can reach its
					// row through the pid from mapBObjPid.
					phyIdBobject.put(bo.getPhysicalId(context), bo);
				}

				IStreamCheckoutInfosBuilder sciBuilder = StreamCommonCheckoutProvider.getStreamCheckoutInfosBuilder();
				List<IStreamCheckoutInfos> streamCheckoutInfoList = 
						new ArrayList<IStreamCheckoutInfos>(4);
				for (Entry<INavBusObject, String> entry : mapBObjPid.entrySet()) {   // usage of mapBOject.entrySet to avoid a second hashmap pid->boobj
					INavBusObject bobj = entry.getKey();
					IStreamInformationList isl = mapStreamInfo.get(bobj);
					String pid = mapBObjPid.get(bobj);
					BusinessObjectWithSelect bows	= phyIdBobject.get(pid);
					String cestamp = bows.getSelectData("cestamp");

					String type  = bows.getSelectData("type");
					String cadOrigin = bows.getSelectData("attribute[XCADRepExtension.V_CADFileOrigin]"); // fall back when the origin is not set
					if (cadOrigin == null || cadOrigin.isEmpty())
						cadOrigin = RepConstants._3DEXPERIENCE;
					// The RepInfo is stored before the stream checks. An object without stream
					// information therefore still appears in the results, carrying only type and
					// origin.
					RepInfo repInfo = new RepInfo(pid, cestamp, needAllMinus);
					repInfo.setType(type);
					repInfo.setCADFileOrigin(cadOrigin);
					result.put(pid, repInfo);// update globale result, easier for return

					String md5 = null;
					StringList fileidList = bows.getSelectDataList("format.file.fileid");
					StringList checksumList = bows.getSelectDataList("format.file.checksum");
					StringList fileNameList = bows.getSelectDataList("format.file.name");
					String sSD = bows.getSelectData("attribute[StreamDescriptors]");
					// Parsed descriptors give the descriptor string for each stream kind, plus the
					// role and format that getFileIndex uses when a stream has no checksum.
					StreamDescriptorList sdList = new StreamDescriptorList(sSD);

					_log.debug("PhysicalId {}, type {}",pid,type);
					_log.debug("FileChecksum List {}", checksumList);
					_log.debug("Fileid List {}", fileidList);
					_log.debug("Filename List {}", fileNameList);

					if (isl == null) { 
						continue;   // for current bobj, no stream 
					}
					// first, search visu stream
					if (streamList.contains(RepConstants.AUTHORINGVISUKey) || ticketStreamList.contains(RepConstants.AUTHORINGVISUKey)) {
						// A stream kind is processed when it is named either as a wanted stream or
						// in the ticket list.
						_log.debug("Visu is set");
						// look for visu stream
						IStreamInformation is = isl.getVisuStream();
						if (is == null) {
							// A missing visu stream is recorded on the RepInfo, and processing
							// continues with the other kinds.
							repInfo.setStreamnotFoundInfo(RepConstants.AUTHORINGVISUKey);
						} else {
							StreamDescriptor stDesc = sdList.getVisuSD();
							String sd = stDesc.getsSD();
							md5 = is.getMD5();
							String checksumWithoutMD5 = checkSumMDCheck(md5);
							// For example, a stream digest "{MD5}ABC12" becomes "abc12" and
							// matches the entry "{MD5}abc12" in checksumList. An empty digest
							// switches to the file name search instead.
							int index = getFileIndex(checksumWithoutMD5, stDesc, checksumList, fileNameList);
							_log.debug("Checksum without MD5 {}",checksumWithoutMD5);
							// An unmatched file aborts the whole request with 500, and RepInfos
							// already built for other ids are not returned.
							if (index < 0) {
								return Response.status(500)
										.entity(ErrorMsgConstants.BuildJsonError(ErrorMsgConstants.MD5MISMATCH))
										.type(MediaType.APPLICATION_JSON).build();
							}
							String fileid = fileidList.get(index);
							String filename = fileNameList.get(index);
							// The correlation id ties the returned stream data to its checkout
							// entry. For example, pid p1 with persistency name n gives p1_n_
							// followed by the stream key.
							String correlI = correlationIDGenerator(pid, is.getPersistencyName(), RepConstants.AUTHORINGVISUKey);
							repInfo.setStreamInformation(RepConstants.AUTHORINGVISUKey, is, filename, sd, fileid, correlI, checksumWithoutMD5);

							// Checkout info is collected only for streams that were found and
							// matched. With no ticket key in the request, every such stream
							// qualifies.
							if (needTicket && (_ticketForAllStreams || ticketStreamList.contains(RepConstants.AUTHORINGVISUKey)))
								streamCheckoutInfoList.add(sciBuilder.buildVisuStreamCheckoutInfo(bobj, correlI));
						}
					}

					// Authoring for the rep
					if (streamList.contains(RepConstants.AUTHORINGKey) || ticketStreamList.contains(RepConstants.AUTHORINGKey)) {
						_log.debug("Authoring is set");
						IStreamInformation is = isl.getMasterStream();
						if (is == null) {
							_log.error("authoring stream not found ?!");
							repInfo.setStreamnotFoundInfo(RepConstants.AUTHORINGKey);
						} else {
							// Same lookup as for visu, using the master descriptor.
							StreamDescriptor stDesc = sdList.getMasterSD();
							String sd = stDesc.getsSD();
							md5 = is.getMD5();
							String checksumWithoutMD5 = checkSumMDCheck(md5);
							int index = getFileIndex(checksumWithoutMD5, stDesc, checksumList, fileNameList);
							_log.debug("Checksum without MD5 {}",checksumWithoutMD5);
							if (index < 0) {
								return Response.status(500)
										.entity(ErrorMsgConstants.BuildJsonError(ErrorMsgConstants.MD5MISMATCH))
										.type(MediaType.APPLICATION_JSON).build();
							}
							String fileid = fileidList.get(index);
							String filename = fileNameList.get(index);
							String correlI = correlationIDGenerator(pid, is.getPersistencyName(), RepConstants.AUTHORINGKey);
							repInfo.setStreamInformation(RepConstants.AUTHORINGKey, is, filename, sd, fileid, correlI, checksumWithoutMD5);

							if (needTicket && (_ticketForAllStreams || ticketStreamList.contains(RepConstants.AUTHORINGKey))) {
								streamCheckoutInfoList.add(sciBuilder.buildAuthoringStreamCheckoutInfo(bobj, correlI));   
							}
						}
					}

					// Linkable
					if (streamList.contains(RepConstants.LINKABLEKEY) || ticketStreamList.contains(RepConstants.LINKABLEKEY)) {
						IStreamInformation is;
						_log.debug("Linkable is set");
						is = isl.getLinkableStream();
						if (is != null) {
							// Linkable is the only kind that also sets a found or not-found status
							// on the RepInfo.
							repInfo.setStatus(RepConstants.LINKABLEFOUND);
							StreamDescriptor stDesc = sdList.getLinkableSD();
							String sd = stDesc.getsSD();
							md5 = is.getMD5();
							String checksumWithoutMD5 = checkSumMDCheck(md5);
							int index = getFileIndex(checksumWithoutMD5, stDesc, checksumList, fileNameList);
							_log.debug("Checksum without MD5 {}",checksumWithoutMD5);
							if (index < 0) {
								return Response.status(500)
										.entity(ErrorMsgConstants.BuildJsonError(ErrorMsgConstants.MD5MISMATCH))
										.type(MediaType.APPLICATION_JSON).build();
							}
							String fileid = fileidList.get(index);
							String filename = fileNameList.get(index);
							String correlI = correlationIDGenerator(pid, is.getPersistencyName(), RepConstants.LINKABLEKEY);
							repInfo.setStreamInformation(RepConstants.LINKABLEKEY, is, filename, sd, fileid, correlI, checksumWithoutMD5);

							if (needTicket && (_ticketForAllStreams || ticketStreamList.contains(RepConstants.LINKABLEKEY))) {
								streamCheckoutInfoList.add(sciBuilder.buildLinkableStreamCheckoutInfo(bobj, correlI));   
							}
						} else {
							repInfo.setStatus(RepConstants.LINKABLENOTFOUND);
							repInfo.setStreamnotFoundInfo(RepConstants.LINKABLEKEY);
						}
					}
				}// map elements

				// doList is non-null whenever the request had a stream id array, even an empty
				// one. The derived-output step then still runs and can serve formats named only in
				// the ticket list.
				if (doList != null) {	
					_log.debug("now treating DO {}", doList);
					getRepDOInformation(context, navBobjects, doList, needTicket, needAllMinus);
				}
				else _log.debug("no DO to treat in this request");

				JsonArrayBuilder jsonArray = Json.createArrayBuilder();
				// Results come out in HashMap order, not in the order of the requested ids.
				Iterator<Entry<String, RepInfo>> it = result.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry<String, RepInfo> pair = it.next();
					RepInfo repInfo = pair.getValue();
					JsonObject repJsonObject = repInfo.buildOneRepJsonObject();
					jsonArray.add(repJsonObject);
				}

				JsonObjectBuilder jsonResultBuilder = Json.createObjectBuilder();
				jsonResultBuilder.add(RepConstants.RESULTS, jsonArray.build());

				// Representation streams take precedence: when any checkout info exists,
				// derived-output keys get no ticket even if some were chosen. With neither, the
				// ticket and URL are sent as empty strings.
				if (needTicket) {
					String tckt = "";
					String fcsUrl = "";
					if (streamCheckoutInfoList != null && !streamCheckoutInfoList.isEmpty()) {
						_log.debug("DownloadTicketRequest For Rep Stream!");
						ICommonCheckoutTicketData ctd = StreamCommonCheckoutProvider.getStreamCommonCheckout()
								.getCheckoutTicket(context, streamCheckoutInfoList, false);
						tckt = ctd.getTicket();
						fcsUrl = ctd.getFcsUrl();
					}
					else if (listDOKeys != null && !listDOKeys.isEmpty()) {
						_log.debug("DownloadTicketRequest For DO!");
						DownloadTicketData dtd = DerivedOutputManagementProvider.getDerivedOutputManagement().getDerivedOutputTicket(context, listDOKeys);
						tckt = dtd.getTicket();
						fcsUrl = dtd.getFcsUrl();
					}
					jsonResultBuilder.add(RepConstants.TICKET, tckt);
					jsonResultBuilder.add(RepConstants.TICKETURL, fcsUrl);	
				}	

				JsonObject jsonObject = jsonResultBuilder.build();
				// the download ticket is kept out of the log
				_log.debug("StreamInfo JSON :: {}", jsonObject.get(RepConstants.RESULTS));
				_log.debug(" getRepStreamInformation - exiting with SUCCESS 200 HTTP code");
				return Response.status(200).entity(jsonObject.toString()).type(MediaType.APPLICATION_JSON).build();
			} else {
				// Reached when some requested ids did not resolve to a nav object. The catch below
				// turns this into a 400 carrying this message.
				throw new ResourceException("Please Select the right Representation Id");
			}
		} catch(NullPointerException e)	{
			_log.error("NullPointer Error in getRepStreamInformation ", e);
			return Response.status(500)
					.entity(ErrorMsgConstants.BuildJsonError(ErrorMsgConstants.NULLPOINTEREXCEPTION))
					.type(MediaType.APPLICATION_JSON).build();
		}catch(JsonParsingException e)	{
			_log.error("JsonParsing Error in getRepStreamInformation ", e);
			return Response.status(400)
					.entity(ErrorMsgConstants.BuildJsonError(ErrorMsgConstants.JSONPARSINGEXCEPTION))
					.type(MediaType.APPLICATION_JSON).build();
		} catch (ResourceException e) {
			_log.error("Error in getRepStreamInformation ", e);
			return Response.status(400)
					.entity(ErrorMsgConstants.BuildJsonError(e.getMessage()))
					.type(MediaType.APPLICATION_JSON).build();
		} catch (Exception e) {
			_log.error("Error in getRepStreamInformation ", e);

		}
		return Response.status(500)
				.entity(ErrorMsgConstants.BuildJsonError(ErrorMsgConstants.INTERNALERROR))
				.type(MediaType.APPLICATION_JSON).build();
	}


	// not called anywhere in this class
	private int getRepInternalStream(Context context, Map<INavBusObject, String> mapNavPid) throws CommonWebException, MatrixException {
		int res = 0;
		// fill list for NAV
		LinkedList<INavBusObject> navBobjects = new LinkedList<INavBusObject>();
		// The stream information service takes a list of nav objects, so the map keys are copied
		// into one.
		for (INavBusObject navObj : mapNavPid.keySet())
			navBobjects.add(navObj);
		// call 3DSPACE (or cache) for Stream Information
		Map<INavBusObject, IStreamInformationList> result=StreamManagementProvider.getStreamInformationServices().
				getStreamInformations(context, navBobjects);
		for (Entry<INavBusObject, String> entry : mapNavPid.entrySet()) {    // usage of mapBOject.entrySet to avoid a second hashmap pid->boobj
			INavBusObject bobj = entry.getKey();
			String pid = entry.getValue();
			IStreamInformationList isl = result.get(bobj);
		}
		return res;
	}   // getRepInternalStream


	/**
	 * Fetches derived-output keys and their status flags for all nav objects in one bulk call. It
	 * then attaches the requested keys to the RepInfos in result and collects ticket keys in
	 * listDOKeys. It must run after the main loop has stored a RepInfo for each id. Returns 1 when
	 * the service gives no map, else 0.
	 */
	private int getRepDOInformation(Context context, List<INavBusObject> listNbo, List<String> listDO,
			boolean needTicket, boolean needAllMinus) throws CommonWebException {
		Map<DerivedOutputStreamKey, Boolean> mapKeyStatus = null;
		try {
			mapKeyStatus = DerivedOutputManagementProvider.getDerivedOutputManagement()
					.getDerivedOutputStreamKeysAndStatus_bulk(context, listNbo);
		} catch (CommonWebException e) {
			_log.warn("error while asking DO to IDerivedOutputManagement ");
			// The failure is logged and rethrown to getRepStreamInformation, whose catch blocks
			// turn it into an error response.
			throw e;
		}
		if (mapKeyStatus == null) {
			_log.warn("nullmapKeyStatus ");
			// With no map, listDOKeys keeps its earlier value and no requested format is marked
			// not found.
			return 1;
		}
		int size = mapKeyStatus.size();
		_log.debug("got {} DOs", size);
		// Reset on each call, so only keys chosen here can feed the derived-output ticket.
		listDOKeys = new ArrayList<DerivedOutputStreamKey>(size);
		// Holds, for each RepInfo, the formats and streamIds found so far. It is used afterwards
		// to mark requested formats that no key matched.
		Map<RepInfo, List<String>> listCountByRep = new HashMap<RepInfo, List<String>>(_listPhysicalIds.size());
		for (String pid : _listPhysicalIds) {
			RepInfo ri = result.get(pid);
			listCountByRep.put(ri, new ArrayList<String>());
		}
		// iterate over all DO returned
		for (Entry<DerivedOutputStreamKey, Boolean> entry : mapKeyStatus.entrySet()) {
			DerivedOutputStreamKey doKey = entry.getKey();
			String extension = doKey.getFormat();
			// A key is known by its format, and also by the value of a STREAMID attribute if it
			// has one. The name match ignores case, the last match wins, and either name can
			// select the key.
			String streamId = extension;
			for (DerivedOutputAttribute attrib : doKey.getStreamAttributes()) {
				if (attrib.getAttributeName().equalsIgnoreCase(RepConstants.STREAMID))
					streamId = attrib.getAttributeValue();
			}
			String pid = doKey.getPhysicalId();
			RepInfo repInfo = result.get(pid);
			// A key whose id has no RepInfo is skipped.
			if (repInfo == null) {	
				_log.error("unexpected : RepInfo must exist for {} ", pid);
				continue;
			}
			if (!listDO.contains(extension) && !listDO.contains(streamId) && !ticketStreamList.contains(extension) && !ticketStreamList.contains(streamId)) {
				_log.debug("skip {}/{} DO", extension, streamId);
				continue;   // nothing to do if format not in requested streams
			}
			// Ticket and data choices are independent. A key named only in the ticket list gets a
			// ticket but no data, and one named only in doList gets data but a ticket only when
			// the request had no ticket key.
			if (_ticketForAllStreams || ticketStreamList.contains(extension) || ticketStreamList.contains(streamId))
				listDOKeys.add(doKey);               
			if (listDO.contains(extension) ||listDO.contains(streamId)) {
				// Built from the key's file name and format. For example, pid p1, file part.cgr
				// and format cgr give p1_part.cgr_cgr.
				String correlI = correlationIDGenerator(pid, doKey.getFilename(), doKey.getFormat());
				repInfo.setDOInformation(streamId, doKey, correlI, entry.getValue());
				if (listCountByRep.containsKey(repInfo)) {
					// Both names are recorded, so a request for either the format or the streamId
					// counts as found.
					listCountByRep.get(repInfo).add(extension);
					// A DO asked by its streamId is found as well.
					listCountByRep.get(repInfo).add(streamId);
					listCountByRep.put(repInfo, listCountByRep.get(repInfo));
				}
			}// search DO	processing
		}
		// search if some DO don't exist yet,  returned by Nav for current representation (list smaller than requested) 
		Iterator<Map.Entry<RepInfo, List<String>>> it = listCountByRep.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<RepInfo, List<String>> pair = it.next();
			RepInfo repInfo = pair.getKey();// key=RepInfo, value = list of keys
			List<String> listKeysfound = pair.getValue();
			// Each requested format or streamId that no DO of this rep was found under is marked
			// not found.
			for (String doFormat : listDO) {
				// For example, with doList [cgr, step], a rep whose keys gave [cgr, s1] gets step
				// marked not found. A rep with no matching key gets both marked.
				if (!listKeysfound.contains(doFormat))
					repInfo.setStreamnotFoundInfo(doFormat);
			}
		}
		return 0;
	}   // getRepDOInformation    

	/**
	 * Returns the position of the stream's file in the parallel select lists, or -1. With a
	 * digest, it needs an exact match of the prefix plus digest in checksumList. With an empty
	 * digest, it takes the first file name containing the quoted role, a dot and the format; role
	 * R and format cgr give 'R'.cgr.
	 */
	private static int getFileIndex(String checksumWithoutMD5, StreamDescriptor sd, StringList checksumList, StringList fileNameList) {
		int index = -1;
		_log.debug("entering in getFileIndex with checksumwithoutmd5={}, SD = {}", checksumWithoutMD5, sd.toString());
		if ("".equalsIgnoreCase(checksumWithoutMD5)) {// stream does not have checksum. get the fileNameMapper from stream descriptor attributes
			_log.debug("As checksumwithoutmd5 is - {} - fetching format and Role from streamdescriptor", checksumWithoutMD5);
			String filenamemapper = "'"+sd.getRole()+"'."+sd.getFormat();
			_log.debug("Value of filenamemapper from streamdescriptor -is - {} ---", filenamemapper);
			for (int x=0; x<fileNameList.size(); x++) {
				String fileName = fileNameList.get(x);
				if (fileName.indexOf(filenamemapper) != -1) {	
					index = x;
					break;
				}
			}
		}
		else {
			index = checksumList.indexOf(MD5PREFIX + checksumWithoutMD5);
		}
		if (index < 0)
			_log.error("can't find index of {} in fileCheckSumMap, SD = {}", checksumWithoutMD5, sd.toString());
		return index;
	}

	/**
	 * Joins the three parts with underscores; for example, p1, f.cgr and cgr give p1_f.cgr_cgr.
	 */
	private static String correlationIDGenerator(String phyid, String filename, String streamExtension) {
		_log.debug("Inside correlationIDGenerator {}_{}_{}", phyid, filename, streamExtension);
		return phyid+"_"+filename+"_"+streamExtension;
	}

	/**
	 * Keeps the text after the last {MD5}, skipping the prefix's five characters, and lowercases
	 * it, so "{MD5}AB" and "AB" both give "ab". Null gives the empty string, which makes
	 * getFileIndex search by file name.
	 */
	private static String checkSumMDCheck(String md5) {
		if (null != md5 ) {
			int index = md5.lastIndexOf(MD5PREFIX);
			return (index == -1 ? md5 : md5.substring(index+5)).toLowerCase();
		}
		return "";
	}

}
