package com.lanvebex.enovia.e6wv2.foundation.db;

import matrix.db.Context;

/**
 * Stand-in for the platform's type: runs a context as the platform's super user and back.
 */
public final class ContextUtil {

	private static final String SUPER_USER = "User Agent";

	private ContextUtil() {
	}

	public static void pushContext(Context context) {
		context.pushUser(SUPER_USER);
	}

	public static void popContext(Context context) {
		context.popUser();
	}
}
