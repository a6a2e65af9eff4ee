/*
 * Replaces selected streams of existing representations. It reads a JSON payload with the stream
 * formats to change, a receipt, optional parameters and the target objects, then resolves each
 * target's physical id to a navigation object and rewrites the matching streams. Formats for which
 * isDOStream returns true go to streamList, and alterInternalDO checks them in as authoringvisu or
 * linkable streams; all other formats go to doList and become derived outputs in alterExternalDO.
 * The parsed payload is kept in instance fields, so parseJSOnObject must run before both alter
 * methods. alternateStreams runs these steps in that order inside one service session, which it
 * opens with InitializeService and closes with FinalizeService or AbortService.
 */
package com.lanvebex.representation.v1.utils;

import com.lanvebex.platform.model.CommonWebException;
import com.lanvebex.platform.model.Oxid;
import com.lanvebex.platform.model.itf.DerivedOutputAttribute;
import com.lanvebex.platform.model.itf.DerivedOutputManagementProvider;
import com.lanvebex.platform.model.itf.DerivedOutputStreamKey;
import com.lanvebex.platform.model.itf.IDerivedOutputManagement;
import com.lanvebex.platform.model.itf.IStreamCheckinInformations;
import com.lanvebex.platform.model.itf.IStreamCheckinInfosBuilder;
import com.lanvebex.platform.model.itf.IStreamCommonCheckin;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.itf.nav.INavBusProvider;
import com.lanvebex.platform.model.services.IdentificationServicesProvider;
import com.lanvebex.platform.model.services.NavigationServicesProvider;
import com.lanvebex.platform.model.services.StreamCommonCheckinProvider;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.json.JsonValue;
import jakarta.json.stream.JsonParsingException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.Response.Status;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import matrix.db.Context;
import matrix.util.MatrixException;

public class RepAlterStream extends RepModelerBase
{
	/**
	 * Holds the streamId formats for which isDOStream returns true; alterInternalDO acts only on
	 * its authoringvisu and linkable entries. Nothing clears this list, so formats from an earlier
	 * parse stay in it if the instance is reused.
	 */
	List<String> streamList= new ArrayList<>(4);
	/**
	 * This list stays empty unless the payload has a streamId array.
	 */
	List<String> doList= new ArrayList<>(4);
	/**
	 * Receipt from the payload, passed unchanged to both checkin and addDerivedOutputs_bulk; it
	 * stays empty when the payload has none.
	 */
	String receipt	= "";
	
	/**
	 * Target representations keyed by physical id. It stays null until a payload with a
	 * targetObjects array is parsed, and a later target with the same id replaces the earlier one.
	 */
	Map<String, RepInfo> targetObjs;
	/**
	 * Maps each parameter key to its value text with quotes removed. It stays null when the
	 * payload has no params array, and alterExternalDO checks for that before using it.
	 */
	Map<String, Object> paramsList;
	
	/**
	 * Lower-case parameter names that alterExternalDO turns into optional-keep attributes; every
	 * other name except streamId becomes a converter attribute. The key is lowercased before
	 * matching, so Title and TITLE both match title.
	 */
	private static final List<String> OptionalKeepParameters = Arrays.asList(
		"streamid","pivotformat","downloadable","visible","phase","title");
	
	public RepAlterStream (Context iContext)
	{
		super(iContext);
	}
	
	
	/**
	 * Returns 1 on success and 0 only when the request body cannot be read. Malformed JSON throws
	 * JsonParsingException instead. A missing streamId or receipt is only logged, so later steps
	 * must cope with an empty streamList, an empty doList or an empty receipt.
	 */
	private int parseJSOnObject(HttpServletRequest req) throws JsonParsingException
    {
    	_log.debug(" RepAlterStream parseJSOnObject - entering");
    	try
        {
            // readObject throws JsonParsingException on malformed input, and that exception
            // propagates to the caller's dedicated catch instead of producing a 0 result.
            JsonObject obj = Json.createReader(req.getInputStream()).readObject() ;
            _log.debug("Alter Stream JSON ::{}",obj);
            
            if (obj.getValueType().equals(JsonValue.ValueType.OBJECT)) {
            	JsonArray streamJsonArray ;
            	int nbstream;
                //streamList
                if (obj.containsKey(RepConstants.STREAMID)) {
                	// streamId must be read before targetObjects, because parse1TargetObject keeps
                	// only the keys already present in streamList or doList.
                	streamJsonArray = obj.getJsonArray(RepConstants.STREAMID);
                    nbstream  = streamJsonArray.size();
                    // doList is rebuilt on each parse, while streamList keeps any entries it
                    // already holds.
                    doList	= new ArrayList<>(nbstream);
                	for (int i = 0; i < nbstream; i++) {
                		// streamList addString
                		String ele = streamJsonArray.getString(i);
                		// Each element goes into exactly one list: streamList when isDOStream
                		// returns true, doList otherwise. getString throws ClassCastException for
                		// an element that is not a JSON string, and that exception ends up in the
                		// caller's generic catch.
                		if (isDOStream(ele))
                			streamList.add(ele);
                		else {
                			_log.debug("DO- case: extracted format is {}",ele);
                			doList.add(ele);
                		}
                	}
                } else {
                	_log.error("no streamId in json");
                }
                
                //receipt 
                if (obj.containsKey(RepConstants.RECEIPT)) {
                	receipt = obj.getString(RepConstants.RECEIPT);
                } else {
                	_log.error("no receipt in json");
                }
                
                //paramsList
                if (obj.containsKey(RepConstants.PARAMS)) {
                	// Each params entry must be an object with a key string and a value of any
                	// JSON type.
                	streamJsonArray = obj.getJsonArray(RepConstants.PARAMS);
                    nbstream = streamJsonArray.size();
                    paramsList	= new HashMap<>(nbstream);
                    for (int i = 0; i < nbstream; i++) {
                    	JsonObject pvJsonObject  = streamJsonArray.getJsonObject(i);
                    	String key 		= pvJsonObject.getString(RepConstants.KEY);
                    	JsonValue val	= pvJsonObject.get(RepConstants.VALUE);
                    	// Every double quote is removed from the value's JSON text. A string value
                    	// "pdf" is stored as pdf, the number 3 as 3 and true as true.
                    	String valueString	= val.toString().replaceAll("\"", "");
                    	
                    	paramsList.put(key, valueString);
                    	_log.debug("keyValue : {}, valueString : {}", key, valueString);
                	}
                	_log.debug("paramsList[{}] : {}",nbstream,paramsList);
                } else {
                	_log.info("no PARAMS in json");
                }
             	// targetObject List
				if (obj.containsKey(RepConstants.TARGETOBJECTS)) {
					// Runs after the streamId block, so the lists that parse1TargetObject filters
					// against are already filled.
					streamJsonArray = obj.getJsonArray(RepConstants.TARGETOBJECTS);
					nbstream 		= streamJsonArray.size();
					targetObjs	= new HashMap<>(nbstream);
					
					for (int i = 0; i < nbstream; i++) {
											
						// A null result drops only this target; the request fails later only if no
						// target at all survives.
						RepInfo rep = parse1TargetObject(streamJsonArray.getJsonObject(i));
						if (rep == null) {
							_log.warn("skip invalid node {}",i);
							continue;
						}
					
						//id (physicalId) 
						targetObjs.put(rep.getPhysicalId(), rep);
						
					}
				}

            }
			_log.debug(" RepAlterStream parseJSOnObject - exiting");
        	
        	// parsing OK return  1
        	return 1;
        	
        }
        catch(IOException e)
        {
        	_log.error("ERROR in parseJSOnObject ", e);
        	// parsing KO return  0
        	return 0;
        }
    }
    /**
     * Turns one targetObjects entry into a RepInfo keyed by the referenced object's id, or returns
     * null to reject the entry. The entry must hold a referencedObject whose source contains the
     * literal checked below and which has a type. Every other key of the entry is treated as a
     * format name, the source CE stamp, or extra data that is only logged.
     */
    private RepInfo parse1TargetObject(JsonObject referencedObject)
    {
    	JsonObject refObj = referencedObject.getJsonObject(RepConstants.REFERENCEDOBJECT);
		if (refObj == null) {
			_log.error("Invalid target : no ReferencedObject");
			return null; 
		}
		String source = refObj.getString(RepConstants.SOURCE);
		if ((source == null) || (! source.contains("3DSpace"))) {
			_log.error("INVALID Source {}",source);
			return null; 
		}
		String refObjType = refObj.getString(RepConstants.TYPE);
		if (refObjType == null) {
			_log.error("MISSING type");
			return null;
		}		
		// A missing relative path is only logged; the target is still accepted.
		String path = refObj.getString(RepConstants.RELATIVEPATH);
		if (path == null) {
			_log.error("MISSING RelativePath ");
		}
		String refObjId = refObj.getString(RepConstants.ID);
		
		RepInfo repInfo = new RepInfo(refObjId);
				
		_log.debug("Parse1TargetObject: ReferenceObject  {}",refObjId);

    	// An authoring key rejects the whole target, even when stream infos were already added for
    	// keys seen earlier in the loop.
    	for (String key: referencedObject.keySet()) {
    		
		_log.debug("Parse1TargetObject: format {}",key);
    		  
    		if (RepConstants.AUTHORINGKey.equals(key)) {  // forbidden
    			_log.error("forbidden value {}",RepConstants.AUTHORINGKey);
    			return null;
    		}
    		// A key counts as a stream only if streamId requested it, whichever of the two lists
    		// it landed in.
    		if (streamList.contains(key) || doList.contains(key)) {
    			JsonObject streamJson = referencedObject.getJsonObject(key);
    			String filename = streamJson.getString(RepConstants.FILENAME);
    			String projectfilename = filename;
    			String projectionfiletype = streamJson.getString(RepConstants.FILETYPE);
    			// The stored checksum has any MD5 prefix removed by checkSumMDCheck.
    			String md5checksum =  checkSumMDCheck (streamJson.getString(RepConstants.CHECKSUM));
    			String corelationID = streamJson.getString(RepConstants.CORRELATIONID);
    			
    			_log.debug("fileName {}, projectionfilename {}, projectionfiletype {}, checksum {}, correlationID {} ",filename,projectfilename,projectionfiletype,md5checksum,corelationID);
    			
    			// Example: key linkable with filename part1 and filetype cgr gives the stamp
    			// linkable_part1.cgr.
    			String filewatermarkstamp= key+"_"+filename+"."+ projectionfiletype;
    			StreamInfo streamInfo = new StreamInfo(key, projectfilename, filename,projectionfiletype, md5checksum, filewatermarkstamp);
    			streamInfo.setCorrelationId(corelationID);
    			repInfo.addStreamInfo(streamInfo);   
    		} else if (RepConstants.SOURCECESTAMP.equals(key)) {
    			String cestamp = referencedObject.getString(key);
    			_log.debug("Source CEStamp {} = {}", key, cestamp);
    			repInfo.setCEstamp(cestamp);
    		} else if (! RepConstants.REFERENCEDOBJECT.equals(key)) {
    			_log.debug("{} is an additonal info, not a format to store in 3DSpace",key);
    		}
    	}
    	_log.debug("targetObject :: {}",repInfo.buildOneRepJsonObject());

        return repInfo;
    }
    
    
    
	/**
	 * Stream Alterations
	 */
	public Response alternateStreams(HttpServletRequest req) {
		_log.debug(" alternateStreams - entering");
		_log.debug("Stream List ::{}",streamList);
	
    	// The same internalContext value is passed to every InitializeService, FinalizeService and
    	// AbortService call, so the same kind of context is opened and closed.
    	boolean internalContext = true;
    	// A nonzero InitializeService result answers 401 before the body is read.
    	if (InitializeService(req, internalContext) != 0) {
			_log.error("ERROR 401 : Failure initializing service");
			return Response.status(Status.UNAUTHORIZED).entity(ErrorMsgConstants.BuildJsonError(ErrorMsgConstants.INITFAILED)).type(MediaType.APPLICATION_JSON).build();
    	}
    			    
		try {			
        	// A result of 0 means only that the body could not be read; malformed JSON reaches the
        	// JsonParsingException catch below instead.
        	if (parseJSOnObject(req) == 0) {
        		_log.error("ERROR in alternateStreams while parsing input json payload ");
        		AbortService(internalContext);
        		return Response.status(Status.BAD_REQUEST).entity(ErrorMsgConstants.BuildJsonError(ErrorMsgConstants.IOEXCEPTION)).type(MediaType.APPLICATION_JSON).build();
        	}
        	
        	// If the payload had no targetObjects array, targetObjs is null, this line throws
        	// NullPointerException and the request gets the 500 branch. An array whose entries
        	// were all rejected gives the 400 below instead.
        	List<String> physicalids = new ArrayList<>(targetObjs.keySet());
        	int nbpids = physicalids.size();
        	if (nbpids ==0) {
        		_log.error("ERROR no valid Rep in input payload");
        		AbortService(internalContext);
        		return Response.status(Status.BAD_REQUEST).entity(ErrorMsgConstants.BuildJsonError(ErrorMsgConstants.NOINPUTREP)).type(MediaType.APPLICATION_JSON).build();
        	}
        	
        	// A request that names the authoring format is refused with 403 before anything is
        	// written.
        	if (streamList.contains(RepConstants.AUTHORINGKey)) {
        		_log.error("ERROR invalid request : not applicable on authoring stream");
        		AbortService(internalContext);
        		return Response.status(Status.FORBIDDEN).entity(ErrorMsgConstants.BuildJsonError(ErrorMsgConstants.FORBIDDEN)).type(MediaType.APPLICATION_JSON).build();
        	}
        	
        	// get Oxids List
        	List<Oxid> oxids = IdentificationServicesProvider.getOxidService().getOxidsFromPids(_Context, physicalids);
            // Build map for All Reps
            Map<INavBusObject, String> objects = new HashMap<>(nbpids);
            // objects and types share the same keys, so both alter methods can get a rep's
            // physical id and its type from one navigation object.
            Map<INavBusObject, String> types = new HashMap<>(nbpids);
            
            INavBusProvider navBusObjsProvi = NavigationServicesProvider.getNavBusProvider();
            // Only ids that the identification service resolves to an Oxid reach the alter
            // methods. Each oxid's physical id must equal a key of targetObjs exactly, because
            // both alter methods use it for lookup.
            for (Oxid oxid : oxids) {
				INavBusObject navObj = navBusObjsProvi.createNavBusObject(_Context, oxid);
				objects.put(navObj, oxid.getPhysicalid());	
				types.put(navObj, oxid.getType());		
				_log.info("Object Type : {}", oxid.getType());
				_log.debug("NavBus Added for Object Kind: {}",oxid.getKind());
			}
           // collect internal and external streams to modify
            int nbi = alterInternalDO(objects,types);
            // Internal streams are checked in before external derived outputs are handled. An
            // exception in alterExternalDO reaches the catch blocks after the internal checkin
            // call has already been made.
            int nbe = alterExternalDO(objects,types);
            _log.debug("treated {} internal + {} external = {}",nbi,nbe,(nbi + nbe));
            
            JsonObjectBuilder builder =  Json.createObjectBuilder();
        	// The response body is always {"SUCCESS":true}; the internal and external counts are
        	// only logged.
        	builder.add("SUCCESS", true);
            
 
			// Finalize Service for Intertnal Context
        	int err = FinalizeService(internalContext);
        	// A nonzero FinalizeService result answers 500.
        	if (err != 0) {
        		return Response.status(Status.INTERNAL_SERVER_ERROR).entity(ErrorMsgConstants.BuildJsonError(ErrorMsgConstants.FINALIZEFAILED)).type(MediaType.APPLICATION_JSON).build();
        	}
			// return Status.OK
        	_log.debug(" alternateStreams - exiting with {} error",err);
			return Response.status(Status.OK).entity(builder.build().toString()).type(MediaType.APPLICATION_JSON).build();
		}
		catch (NullPointerException nullPointerException) {
			// NullPointerException is caught before the generic handler so that it answers 500.
			// JsonParsingException answers 400, and any other exception, including service errors,
			// answers 400 with INTERNALERROR.
			_log.error("ERROR in alternateStreams ", nullPointerException);
			AbortService(internalContext);
			return Response.status(Status.INTERNAL_SERVER_ERROR).entity(ErrorMsgConstants.BuildJsonError(ErrorMsgConstants.NULLPOINTEREXCEPTION)).type(MediaType.APPLICATION_JSON).build();
		}
		catch (JsonParsingException jsonParsingException) { 
			 _log.error("ERROR in alternateStreams, while parsing input payload", jsonParsingException);
			 AbortService(internalContext);
        	 return Response.status(Status.BAD_REQUEST).entity(ErrorMsgConstants.BuildJsonError(ErrorMsgConstants.JSONPARSINGEXCEPTION)).type(MediaType.APPLICATION_JSON).build();
		} 
		catch (Exception exception) {
			 _log.error("ERROR in alternateStreams ", exception);
			 AbortService(internalContext);
			 return Response.status(Status.BAD_REQUEST).entity(ErrorMsgConstants.BuildJsonError(ErrorMsgConstants.INTERNALERROR)).type(MediaType.APPLICATION_JSON).build();
		}
	}
	/**
	 * Returns s unchanged when StreamInfoGenerator.MD5PREFIX does not occur in it. Otherwise it
	 * returns the text that starts five characters after the start of the first match, dropping
	 * everything before that point. A null s throws NullPointerException.
	 */
	private String checkSumMDCheck(String s) {
		int x= s.indexOf(StreamInfoGenerator.MD5PREFIX);
		if (x==-1) // no prefix
			return s;
		else 
			return s.substring(x+5);
	}
    
// internal streams authoringvisu, linkable
	private int alterInternalDO( Map<INavBusObject, String> objects, Map<INavBusObject, String> types) throws CommonWebException, MatrixException {
		// Collects one checkin information for each requested authoringvisu or linkable stream
		// across all reps, then checks them all in with a single call under the receipt. Returns
		// that count; when the count is zero, checkin is not called.
		int nbi=0;

    	int nbpids = objects.size();
    	_log.debug("alterInternalDO entering with {} navBus objects",nbpids);
    	
		IStreamCheckinInfosBuilder streamCheckinInfosBuilder = StreamCommonCheckinProvider.getStreamCheckinInfosBuilder();

        //stream Info
		String fileName, projectfilename, projectionfiletype, md5checksum,corelationID;
		String objectType ="";
        // Sized for two internal streams per rep, authoringvisu and linkable; the list grows if
        // more arrive.
        List<IStreamCheckinInformations> streamCheckinInformationsList = new ArrayList <>(2 * nbpids);
        Set<Map.Entry<INavBusObject, String>> entries = objects.entrySet();
        for (Map.Entry<INavBusObject, String> entry : entries) {
        	INavBusObject key = entry.getKey();
        	// The rep is looked up by the physical id stored in objects. A rep missing from
        	// targetObjs makes repI null, and the loop then throws NullPointerException.
        	RepInfo repI = targetObjs.get(entry.getValue());
        	// object type
        	objectType = types.get(key);	
        	// Alter Stream   
        	IStreamCheckinInformations compositeStreamCheckinInformations=null;
        	List<StreamInfo> streams = repI.getAllStreamInfos();
        	for (StreamInfo streamInfo :streams) {	    	
    			String streamType = streamInfo.getFormat();
    			fileName = streamInfo.getFileName();
    			projectfilename = fileName;
    			projectionfiletype = streamInfo.getFileType();
    			md5checksum =  checkSumMDCheck (streamInfo.getFileWaterMarkStamp());
    			corelationID = streamInfo.getCorrelationId();
    			    			
    			_log.debug("fileName {}, projectionfilename {}, projectionfiletype {}, checksum {}, correlationID {} ",fileName,projectfilename,projectionfiletype,md5checksum,corelationID);
    			
    			// get parmaeters per Stream type (only AUTHORINGVISUKey, or LINKABLEKEY)
    			if ((streamList.contains(RepConstants.AUTHORINGVISUKey)) && (RepConstants.AUTHORINGVISUKey.equalsIgnoreCase(streamType)))  {
    				_log.debug("alternateStreams Adding {}",RepConstants.AUTHORINGVISUKey);
    				
    				_log.info("Object Type :{}", objectType);
    				// An object of type Drawing, ignoring case, gets a 2D visualization checkin;
    				// every other type gets the 3D one.
    				if (objectType.equalsIgnoreCase(RepConstants.DRAWING)) {
    					compositeStreamCheckinInformations = streamCheckinInfosBuilder.build2DVisuStreamCheckinInfo(key, projectfilename,
    							corelationID, projectfilename, projectionfiletype, md5checksum);
    				}
    				else {
						compositeStreamCheckinInformations = streamCheckinInfosBuilder.buildXCAD3DVisuStreamCheckinInfo(key, projectfilename,
								corelationID, projectfilename, projectionfiletype, md5checksum);
    				}
	        		// add to checkin list
					streamCheckinInformationsList.add(compositeStreamCheckinInformations);
					nbi++;
    			}
    			
    			else if ((streamList.contains(RepConstants.LINKABLEKEY)) && (RepConstants.LINKABLEKEY.equalsIgnoreCase(streamType))) {
    				_log.debug("alternateStreams Adding {}",RepConstants.LINKABLEKEY);
					compositeStreamCheckinInformations = streamCheckinInfosBuilder
							.buildXCAD3DLinkableStreamCheckinInfo(key, projectfilename, corelationID, projectfilename, projectionfiletype, md5checksum);
	        		// add to checkin list
					streamCheckinInformationsList.add(compositeStreamCheckinInformations);	
					nbi++;
    			}
    			else { // DO -> ignore here
    				// Formats from doList arrive here and are handled by alterExternalDO.
    				_log.debug("Skip External DO format {}",streamType);
    				continue;
    			}
			}	        
        
        }
    	if (nbi>0) {
    		// checkin the Streams
    		IStreamCommonCheckin iStreamCommonCheckin = StreamCommonCheckinProvider.getStreamCommonCheckin();
    		_log.debug("Checkin Receipt = {}",receipt);
    		iStreamCommonCheckin.checkin(_Context, streamCheckinInformationsList, receipt);
    	}
    	_log.debug("alterInternalDO exiting, nbI={}",nbi);
    	return nbi;
	}

//----------------------------------------------------------
// external streams
//----------------------------------------------------------
	private int alterExternalDO( Map<INavBusObject, String> objects, Map<INavBusObject, String> types) throws CommonWebException {
    	// For each rep, reads its existing derived outputs and marks for deletion those that match
    	// a requested doList format but have a different file name. It also builds one attribute
    	// set per requested format. Deletions run first; then the sets of every rep, including
    	// empty lists, go in one addDerivedOutputs_bulk call under the receipt. Nothing is written
    	// when no format matched.
    	int nbe = 0;
    	int nbpids = objects.size();
    	_log.debug("alterExternalDO entering ({} reps) with doList={}",nbpids,doList);

    	IDerivedOutputManagement derivedOutputManagement = DerivedOutputManagementProvider.getDerivedOutputManagement();
		List<DerivedOutputStreamKey> derivedOutputStreamkeyMismatch = new ArrayList<>(nbpids+1);
		Map<INavBusObject, List<Set<DerivedOutputAttribute>>> mapOfDerivedOutput_bulk = new HashMap<>(nbpids);
		Set<Map.Entry<INavBusObject, String>> entries = objects.entrySet();
        for (Map.Entry<INavBusObject,String> entry: entries) {
        	INavBusObject key= entry.getKey();
        
    		Map<DerivedOutputStreamKey, ?> oldMapStreamdoStatusMap =null ;	
    		try {
    			
				// The bulk query gets a one-element list, so existing outputs are fetched once per
				// rep.
				List<INavBusObject> navObjList = new LinkedList<> ();				
				navObjList.add(key);    			
				oldMapStreamdoStatusMap = derivedOutputManagement.getDerivedOutputStreamKeysAndStatus_bulk(_Context, navObjList);
       	
			} catch (CommonWebException e) {
				_log.warn("error while asking DO to IDerivedOutputManagement ");
				// The exception is rethrown after logging, which ends the whole alteration.
				throw e;
			}
    		// associate format and Physical Id
    		RepInfo repInfo = targetObjs.get(entry.getValue());
    		
    		List<Set<DerivedOutputAttribute>> derivedOutputAttributeSetList = new ArrayList<>(repInfo.getNbStreamInfo());
    		
    		for (StreamInfo streamInfo:repInfo.getAllStreamInfos()) {
    			String streamtype= streamInfo.getFormat();	
    			if (doList.contains(streamtype)) {  
    				_log.debug("Adding DO for Stream = {}",streamInfo);
    				
    				// check DO
    				Set<? extends Map.Entry<DerivedOutputStreamKey, ?>> streamdoStateMap = oldMapStreamdoStatusMap.entrySet();
	    			for(Map.Entry<DerivedOutputStreamKey, ?> streamEntry: streamdoStateMap) {
		    			DerivedOutputStreamKey doKey = streamEntry.getKey();	    				
		    			// A streamId attribute on the existing key overrides the key's format; if
		    			// there are several, the last one iterated wins.
		    			String format = doKey.getFormat();

		    			// Check whether DO contains streamId
		    			Set<DerivedOutputAttribute> attbs = doKey.getStreamAttributes();
		    			for (DerivedOutputAttribute attb : attbs) {
							if (attb.getAttributeName().equalsIgnoreCase(RepConstants.STREAMID)) {
								format = attb.getAttributeValue();
							}	    								
		    			}
						// If format contains streamId
		    			if (format.equalsIgnoreCase(streamtype)) {
		    				String existingFilename = doKey.getFilename();
		    				String expectedFileName = streamInfo.getFileName();
		    				
		    				if (!existingFilename.equalsIgnoreCase(expectedFileName)) {
			    				_log.debug("Replace DO for Format {} and File Name {} mismatch {}", format, existingFilename, expectedFileName);
						    	derivedOutputStreamkeyMismatch.add(doKey);
			    			}	    				    				
		    			}
	    			}	    			
	    			_log.debug("Treat external DO {}",streamInfo);
	    			
    				Set<DerivedOutputAttribute> derivedOutputAttributeSet = streamInfo.getSetDOAttributes();
    				derivedOutputAttributeSet.add(DerivedOutputAttribute.createCEStampAttribute(repInfo.getCEstamp()));
    				derivedOutputAttributeSet.add(DerivedOutputAttribute.createOptionalKeepAttribute(RepConstants.STREAMID, streamtype));
    				
    				// A streamId param is skipped because that attribute is already set from the
    				// format. Names in OptionalKeepParameters become optional-keep attributes and
    				// all others become converter attributes, with the same values for every
    				// requested format.
    				if (paramsList != null) {
    					for (Map.Entry<String,Object> attbsEntry : paramsList.entrySet()) {
    						String attbName = attbsEntry.getKey();
    						_log.debug("keyValue : {}, valueString : {}", attbName, attbsEntry.getValue());
    						// if for same ST
    						if (RepConstants.STREAMID.equalsIgnoreCase(attbName)) {
    							continue;
    						}								
    						else if (OptionalKeepParameters.contains(attbName.toLowerCase(Locale.ROOT) ))
    							derivedOutputAttributeSet.add(DerivedOutputAttribute.createOptionalKeepAttribute(attbName, attbsEntry.getValue().toString()));
    						else 
    							derivedOutputAttributeSet.add(DerivedOutputAttribute.createConverterAttribute(attbName,attbsEntry.getValue().toString()));    						
    					}
    				}
    				_log.debug(" {} DerivedOutputAttributes",derivedOutputAttributeSet.size());
	    	    	
    		    	derivedOutputAttributeSetList.add(derivedOutputAttributeSet);
    		    	nbe++;
    			} else {
    				_log.debug("ignore format {}",streamtype);
    			}
    		}
    		
    		//store list for this Rep
    		mapOfDerivedOutput_bulk.put(key, derivedOutputAttributeSetList);
        } // for reps
        
        
        // Mismatched outputs are deleted before the new ones are added, and neither call runs when
        // no requested format was found.
        if (nbe>0) {
	    	int sizeDOMismatch = derivedOutputStreamkeyMismatch.size();
	    	if (sizeDOMismatch >0) {
	    		_log.debug("Deleting mismatch DO... Size = {}", sizeDOMismatch);
	    		derivedOutputManagement.deleteDerivedOutputs(_Context, derivedOutputStreamkeyMismatch);
	    	}
			
    		derivedOutputManagement.addDerivedOutputs_bulk(_Context, receipt, mapOfDerivedOutput_bulk);

        } 
        _log.debug("alterExternalDO exiting nbE={}",nbe);
        return nbe;
	}
    		
}
