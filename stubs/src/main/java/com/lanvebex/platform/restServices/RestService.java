package com.lanvebex.platform.restServices;

import com.matrixone.servlet.Framework;

import jakarta.servlet.http.HttpServletRequest;

import matrix.db.Context;

/**
 * Stand-in for the platform's type: the base of its REST services, which signs the request in.
 */
public abstract class RestService {

	/** The request's context; no authorization gives a 401 (WebApplicationException). */
	protected Context getAuthenticatedContext(HttpServletRequest request, boolean flag) {
		return Framework.getFrameContext(request);
	}
}
