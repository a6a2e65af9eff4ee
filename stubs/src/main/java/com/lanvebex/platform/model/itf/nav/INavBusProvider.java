package com.lanvebex.platform.model.itf.nav;

import com.lanvebex.platform.model.Oxid;

import matrix.db.Context;

/**
 * Stand-in for the platform's type: makes navigable objects.
 */
public interface INavBusProvider {

	INavBusObject createNavBusObject(Context context, Oxid oxid);
}
