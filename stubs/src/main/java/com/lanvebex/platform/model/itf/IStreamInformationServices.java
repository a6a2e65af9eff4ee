package com.lanvebex.platform.model.itf;

import com.lanvebex.platform.model.itf.nav.INavBusObject;

import java.util.List;
import java.util.Map;

import matrix.db.Context;

/**
 * Stand-in for the platform's type that StreamManagementProvider.getStreamInformationServices()
 * returns.
 */
public interface IStreamInformationServices {

	/** For each object that has stream files, its streams. */
	Map<INavBusObject, IStreamInformationList> getStreamInformations(Context context, List<INavBusObject> objects);
}
