package com.matrixone.enovia.bps.notifications;

import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.PropertyUtil;

import matrix.db.Context;

/**
 * Stand-in for the platform's type: its service URL is the setting space.url.
 */
public class NotificationService {

	private final Context context;

	public NotificationService(Context context) {
		this.context = context;
	}

	public String get3DSpaceURL() throws FrameworkException {
		return PropertyUtil.getEnvironmentProperty(context, "space.url");
	}
}
