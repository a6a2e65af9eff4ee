/*
 * Serves a stream-information request by reading a JSON object body and passing it to
 * StreamInfoGenerator, with the flags false then true. The call runs between InitializeService and
 * FinalizeService. An initialization failure returns 401 with INITFAILED, and any exception while
 * parsing or generating aborts the service and returns 400 with INTERNALERROR.
 */
package com.lanvebex.representation.v1.utils;

import jakarta.json.Json;
import jakarta.json.JsonObject;
import jakarta.json.JsonReader;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import matrix.db.Context;

public class RepGetStreamInfo extends RepModelerBase {

	public RepGetStreamInfo(final Context context) {
		super(context);

	}

	public Response getStreamInformation(final HttpServletRequest request) {

		_log.debug(" getStreamInformation - entering");
		// Kept false, so no user-agent push or transaction is started here, and Finalize/Abort
		// only log.
		boolean isCommitNeeded = false;
		if (InitializeService(request, isCommitNeeded) != 0) {
			_log.error("ERROR 401 : Failure initializing service");
			AbortService(isCommitNeeded);
			return Response.status(401)
					.entity(ErrorMsgConstants.BuildJsonError(ErrorMsgConstants.INITFAILED))
					.type(MediaType.APPLICATION_JSON).build();
		}

		try (JsonReader reader = Json.createReader(request.getInputStream())) {
			JsonObject jsonPayload = reader.readObject();
			StreamInfoGenerator siGen = new StreamInfoGenerator(jsonPayload);
			Response ret = siGen.getRepStreamInformation(_Context, false, true);
			// The returned error code is logged but never changes the response sent back.
			int error = FinalizeService(isCommitNeeded);
			_log.debug(" getStreamInformation - exiting with {} error", error);
			return ret;

		} catch (Exception e) {
			_log.error("ERROR in getStreamInformation ", e);
			AbortService(isCommitNeeded);
			return Response.status(400)
					.entity(ErrorMsgConstants.BuildJsonError(ErrorMsgConstants.INTERNALERROR))
					.type(MediaType.APPLICATION_JSON).build();
		}

	}

}
