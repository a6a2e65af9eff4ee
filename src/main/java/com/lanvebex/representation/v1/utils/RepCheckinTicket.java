/*
 * Obtains a file checkin ticket. It opens a service session, asks the pre-checkin service for the
 * store that serves the given type, requests a ticket for filecount files in that store, and
 * answers with the count, the ticket's export string and its action URL as JSON. The file count
 * and type come from the constructor, and parseJSOnObject can replace them from a JSON body; it
 * must run before processRequest for those values to be used.
 */
package com.lanvebex.representation.v1.utils;

import com.lanvebex.platform.model.itf.IStreamPreCheckin;
import com.lanvebex.platform.model.services.StreamManagementProvider;

import jakarta.json.Json;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.json.JsonReader;
import jakarta.json.stream.JsonParsingException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.Response.Status;

import java.io.IOException;
import java.io.InputStream;

import matrix.db.Context;
import matrix.db.TicketWrapper;

public class RepCheckinTicket extends RepModelerBase
{
    /**
     * Defaults to 1; only positive values, from the constructor or the payload, replace it.
     */
    private int filecount = 1;
    private String type;
        
    public RepCheckinTicket(Context iContext, int iFileCount, String iType)
    {
    	super(iContext);
    	if (iFileCount > 0)
    		filecount = iFileCount;
    	type = iType;
    }

    public Response processRequest(HttpServletRequest request)
    {
    	_log.debug(" RepCheckinTicket processRequest - entering filecount={},type={}",filecount,type);
    	String storeName;

    	// The same internalContext value is used for every InitializeService, FinalizeService and
    	// AbortService call here.
    	boolean internalContext = false;
    	if (InitializeService(request, internalContext) != 0) {
    		_log.error("ERROR 401 : Failure initializing service");
    		AbortService(internalContext);
    		return Response.status(Status.UNAUTHORIZED)
    				.entity(ErrorMsgConstants.BuildJsonError(ErrorMsgConstants.INITFAILED)).type(MediaType.APPLICATION_JSON).build();
    	}
		
		
    	try {
    		IStreamPreCheckin iStreamPreCheckin = StreamManagementProvider.getPrecheckinServices();    		
    		// Get Store Name
    		storeName = iStreamPreCheckin.getStore(_Context, type);
    		// retrieve ticketAction
    		TicketWrapper  aTicketWrapper = iStreamPreCheckin.getCheckInTicket(_Context, storeName, filecount);
    		String  ticket = aTicketWrapper.getExportString();
    		String  ticketUrl = aTicketWrapper.getActionURL();
    		
	        
	        JsonObjectBuilder builder =  Json.createObjectBuilder();
	        builder.add(RepConstants.FILECOUNT, 	filecount);
	        builder.add(RepConstants.TICKET, 	ticket);
	        builder.add(RepConstants.TICKETURL, 	ticketUrl);

	        
			// The FinalizeService result is only logged; the answer is 200 whatever it returns.
			int err = FinalizeService(internalContext);
			// return Status.OK
			_log.debug(" processRequest - exiting with {} error",err);
			return Response.status(Status.OK).entity(builder.build().toString()).header("Content-Type", "application/json").build();
		}
		catch (NullPointerException nullPointerException) {
			// NullPointerException and any other exception both answer 500, after AbortService has
			// been called.
			_log.error("ERROR in processRequest() ", nullPointerException);
			AbortService(internalContext);
			return Response.status(Status.INTERNAL_SERVER_ERROR).entity(ErrorMsgConstants.BuildJsonError(ErrorMsgConstants.NULLPOINTEREXCEPTION)).type(MediaType.APPLICATION_JSON).build();
		}
		catch (Exception exception) {
			 _log.error("ERROR in processRequest() ", exception);
			 AbortService(internalContext);
			 return Response.status(Status.INTERNAL_SERVER_ERROR).entity(ErrorMsgConstants.BuildJsonError(ErrorMsgConstants.INTERNALERROR)).type(MediaType.APPLICATION_JSON).build();
		}
    }
    public  int  parseJSOnObject(HttpServletRequest request) throws JsonParsingException
    {
    	_log.debug(" RepCheckinTicket parseJSOnObject - entering");
    	// try-with-resources closes the reader and the request stream even when readObject throws;
    	// a JsonParsingException still propagates to the caller.
    	try (InputStream jsonValue = request.getInputStream();
    		 JsonReader readJsonValue = Json.createReader(jsonValue))
        {
            JsonObject obj = readJsonValue.readObject() ;
            _log.debug("CheckinTicket JSON ::{}",obj);
            int jsonItemCount;
            
           if (obj.containsKey(RepConstants.FILECOUNT)) {
                // getInt throws ClassCastException when filecount is not a number. A count of zero
                // or less is ignored and the previous value is kept.
                jsonItemCount = obj.getInt(RepConstants.FILECOUNT);
                if (jsonItemCount > 0)
                	filecount = jsonItemCount; 
            }  else {
                	_log.error("missing filecount");
            }

            if (obj.containsKey(RepConstants.TYPE)) {
                // A missing type is only logged, so the constructor's value stays in use.
                type = obj.getString(RepConstants.TYPE);
            }  else {
                	_log.error("missing type");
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
}
