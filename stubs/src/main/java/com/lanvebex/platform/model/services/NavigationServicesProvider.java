package com.lanvebex.platform.model.services;

import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.itf.nav.INavBusProvider;

/**
 * Stand-in for the platform's type: makes navigable objects, equal by physical id.
 */
public final class NavigationServicesProvider {

	private NavigationServicesProvider() {
	}

	public static INavBusProvider getNavBusProvider() {
		return (context, oxid) -> new NavBusObject(oxid.getPhysicalid());
	}

	private record NavBusObject(String physicalId) implements INavBusObject {

		@Override
		public String getPhysicalId() {
			return physicalId;
		}
	}
}
