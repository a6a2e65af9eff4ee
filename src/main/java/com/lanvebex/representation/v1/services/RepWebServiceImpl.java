/*
 * A JAX-RS resource with six endpoints, five of them POST. Each handler first gets an
 * authenticated matrix Context with getAuthenticatedContext(request, false). It then builds a new
 * helper object for that context, lets the helper read the request and returns the helper's
 * Response unchanged. None of the handlers catch exceptions, so anything thrown by authentication,
 * parsing or a helper leaves the method and is handled by the framework. GET and POST share the
 * CheckinTicket path and are told apart by HTTP method.
 */
package com.lanvebex.representation.v1.services;

import com.lanvebex.platform.restServices.RestService;
import com.lanvebex.representation.v1.utils.RepAlterStream;
import com.lanvebex.representation.v1.utils.RepCheckinTicket;
import com.lanvebex.representation.v1.utils.RepGenerateDownloadTicket;
import com.lanvebex.representation.v1.utils.RepGetStreamInfo;
import com.lanvebex.representation.v1.utils.RepNotifyMissingDO;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Path("/")
public class RepWebServiceImpl extends RestService {
    /**
     * Protected and static, so subclasses log under this class's name.
     */
    protected static final Logger _log = LoggerFactory.getLogger(RepWebServiceImpl.class);

    @GET
    @Produces({MediaType.APPLICATION_JSON})
    @Path("CheckinTicket")
    public Response CheckinTicket(@Context HttpServletRequest request,
            @Context HttpServletResponse response,
            @QueryParam("filecount") String count,
            @QueryParam("type") String callerType) {

        _log.debug(" GET /CheckinTicket() - entering filecount={},type={}", count, callerType);
        // Authentication runs before filecount is parsed, so an unauthenticated call fails before
        // any input checks.
        matrix.db.Context ctx = getAuthenticatedContext(request, false);

        // Integer.parseInt throws NumberFormatException when filecount is absent (null) or not
        // numeric, for example "two", and nothing here catches it. "3" gives 3.
        int filecount = Integer.parseInt(count);
        // callerType is passed through as it is and is null when the query parameter is missing.
        RepCheckinTicket obj = new RepCheckinTicket(ctx, filecount, callerType);

        Response returnResponse = obj.processRequest(request);

        _log.debug(" /CheckinTicket() - exiting");
        return returnResponse;
    }

    /**
     * The POST form takes its inputs from the JSON body. The helper starts with filecount 1 and a
     * null type, and parseJSOnObject reads the body before processRequest runs.
     */
    @POST
    @Consumes({MediaType.APPLICATION_JSON})
    @Produces({MediaType.APPLICATION_JSON})
    @Path("CheckinTicket")
    public Response CheckinTicket2(@Context HttpServletRequest request,
            @Context HttpServletResponse response) {

        _log.debug(" POST /CheckinTicket() - entering ");
        matrix.db.Context ctx = getAuthenticatedContext(request, false);

        RepCheckinTicket obj = new RepCheckinTicket(ctx, 1, null);

        // The parse result only goes to the debug log and does not stop processRequest from
        // running.
        int parseJsonOk = obj.parseJSOnObject(request);
        Response returnResponse = obj.processRequest(request);

        _log.debug(" /CheckinTicket() - exiting (parsJSONe ok={}", parseJsonOk);
        return returnResponse;
    }

    @POST
    @Consumes({MediaType.APPLICATION_JSON})
    @Produces({MediaType.APPLICATION_JSON})
    @Path("getStreamInfo")
    public Response getStreaminfo(@Context HttpServletRequest request,
            @Context HttpServletResponse response) {

        _log.debug(" /getStreaminfo() - entering");
        matrix.db.Context ctx = getAuthenticatedContext(request, false);

        RepGetStreamInfo obj = new RepGetStreamInfo(ctx);
        // The request itself is handed to the helper, which reads the JSON body.
        Response returnResponse = obj.getStreamInformation(request);

        _log.debug(" /getStreaminfo() - exiting");
        return returnResponse;
    }

    @POST
    @Consumes({MediaType.APPLICATION_JSON})
    @Produces({MediaType.APPLICATION_JSON})
    @Path("DownloadTicket")
    public Response DownloadTicket(@Context HttpServletRequest request,
            @Context HttpServletResponse response) {

        _log.debug(" /DownloadTicket() - entering");
        matrix.db.Context ctx = getAuthenticatedContext(request, false);

        RepGenerateDownloadTicket obj = new RepGenerateDownloadTicket(ctx);
        // The helper's Response is returned without changes, so its status and body come entirely
        // from the helper.
        Response returnResponse = obj.downloadTicket(request);

        _log.debug(" /DownloadTicket() - exiting");
        return returnResponse;
    }

    @POST
    @Consumes({MediaType.APPLICATION_JSON})
    @Produces({MediaType.APPLICATION_JSON})
    @Path("AlterStream")
    public Response alterstream(@Context HttpServletRequest request) {
        _log.debug(" /AlterStream() - entering");
        matrix.db.Context ctx = getAuthenticatedContext(request, false);

        RepAlterStream obj = new RepAlterStream(ctx);
        // The helper method name differs from the endpoint name: AlterStream maps to
        // alternateStreams.
        Response returnResponse = obj.alternateStreams(request);

        _log.debug(" /Alterstream() - exiting");
        return returnResponse;
    }

    /**
     * The leading slash in this path still resolves relative to the class-level "/", giving the
     * same form as the other endpoints.
     */
    @POST
    @Path("/notifyMissingDO")
    @Consumes({MediaType.APPLICATION_JSON})
    @Produces({MediaType.APPLICATION_JSON})
    public Response notifyMissingDO(@Context HttpServletRequest request) {
        _log.debug(" /notifyMissingDO() - entering");
        matrix.db.Context ctx = getAuthenticatedContext(request, false);

        RepNotifyMissingDO obj = new RepNotifyMissingDO(ctx);
        // raiseEvents gets the same per-request context as the other handlers.
        Response returnResponse = obj.raiseEvents(request);

        _log.debug(" /notifyMissingDO() - exiting");
        return returnResponse;
    }

}
