package com.matrixone.apps.domain.util;

import matrix.db.Context;

/**
 * Stand-in for the platform's type: the signed-in person's settings.
 */
public final class PersonUtil {

	private PersonUtil() {
	}

	public static String getActiveSecurityContext(Context context) {
		return context.getSession().getRole();
	}
}
