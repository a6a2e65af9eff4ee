package com.matrixone.apps.domain.util;

import matrix.db.Context;

/**
 * Stand-in for the platform's type: its settings are the system properties of the same names.
 */
public final class PropertyUtil {

	private PropertyUtil() {
	}

	/**
	 * Ignores adminType and adminName here, unlike the platform, which reads the property of that
	 * admin object.
	 */
	public static String getAdminProperty(Context context, String adminType, String adminName, String property)
			throws FrameworkException {
		return getEnvironmentProperty(context, property);
	}

	public static String getEnvironmentProperty(Context context, String name) throws FrameworkException {
		String value = System.getProperty(name);
		if (value == null) {
			throw new FrameworkException("Property " + name + " is not set");
		}
		return value;
	}
}
