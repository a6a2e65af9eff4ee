/*
 * Serves a download-ticket request by bracketing StreamInfoGenerator.getRepStreamInformation
 * between the base class's InitializeService and FinalizeService. The JSON object body is read and
 * passed to the generator with both flags true, and the generator's Response is returned. If
 * initialization fails, the service is aborted and a 401 INITFAILED body is returned. Any
 * exception while reading the body or generating aborts the service and returns a 400
 * INTERNALERROR body.
 */
package com.lanvebex.representation.v1.utils;

import jakarta.json.Json;
import jakarta.json.JsonObject;
import jakarta.json.JsonReader;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import matrix.db.Context;

public class RepGenerateDownloadTicket extends RepModelerBase {

	public RepGenerateDownloadTicket(final Context context) {
		super(context);

	}

	public Response downloadTicket(final HttpServletRequest request) {
		_log.debug(" downloadTicket - entering");

		// With false, the base methods push no user agent and start, commit or abort no
		// transaction.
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
			Response ret = siGen.getRepStreamInformation(_Context, true, true);

			// A non-zero FinalizeService result is only logged, and the generator's response is
			// returned unchanged.
			int error = FinalizeService(isCommitNeeded);
			_log.debug(" downloadTicket - Exiting with {} error", error);
			return ret;

		} catch (Exception e) {
			_log.error("ERROR in downloadTicket ", e);
			AbortService(isCommitNeeded);
			return Response.status(400)
					.entity(ErrorMsgConstants.BuildJsonError(ErrorMsgConstants.INTERNALERROR))
					.type(MediaType.APPLICATION_JSON).build();
		}

	}

}
