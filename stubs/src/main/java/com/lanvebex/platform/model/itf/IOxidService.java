package com.lanvebex.platform.model.itf;

import com.lanvebex.platform.model.Oxid;

import java.util.List;

import matrix.db.Context;

/**
 * Stand-in for the platform's type: identifies objects by physical id.
 */
public interface IOxidService {

	/** An Oxid per known id; unknown ids are left out. */
	List<Oxid> getOxidsFromPids(Context context, List<String> physicalIds);
}
