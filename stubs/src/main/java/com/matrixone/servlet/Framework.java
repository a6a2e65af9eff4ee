package com.matrixone.servlet;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.Response.Status;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import matrix.db.Context;

/**
 * Stand-in for the platform's type, and its sign-in: the user is the name in the request's HTTP
 * Basic authorization (the password is not checked), the security context is the request's
 * SecurityContext header.
 */
public final class Framework {

	private static final String BASIC = "Basic ";

	private Framework() {
	}

	public static boolean isLoggedIn(HttpServletRequest request) {
		return userOf(request) != null;
	}

	/** The request's context; no authorization gives a 401. */
	public static Context getFrameContext(HttpServletRequest request) {
		String user = userOf(request);
		if (user == null) {
			throw new WebApplicationException("No authorization", Status.UNAUTHORIZED);
		}
		String securityContext = request.getHeader("SecurityContext");
		return new Context(user, securityContext == null ? "" : securityContext);
	}

	private static String userOf(HttpServletRequest request) {
		String authorization = request.getHeader("Authorization");
		if (authorization == null || !authorization.startsWith(BASIC)) {
			return null;
		}
		try {
			String credentials = new String(Base64.getDecoder().decode(authorization.substring(BASIC.length()).trim()),
					StandardCharsets.UTF_8);
			int colon = credentials.indexOf(':');
			String user = colon < 0 ? credentials : credentials.substring(0, colon);
			return user.isEmpty() ? null : user;
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}
