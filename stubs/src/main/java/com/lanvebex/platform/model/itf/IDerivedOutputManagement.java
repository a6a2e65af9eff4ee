package com.lanvebex.platform.model.itf;

import com.lanvebex.platform.model.CommonWebException;
import com.lanvebex.platform.model.itf.nav.INavBusObject;

import java.util.List;
import java.util.Map;
import java.util.Set;

import matrix.db.Context;

/**
 * Stand-in for the platform's type: reads and writes the derived outputs of objects.
 */
public interface IDerivedOutputManagement {

	/** Each derived output of those objects, mapped to true when it is up to date. */
	Map<DerivedOutputStreamKey, Boolean> getDerivedOutputStreamKeysAndStatus_bulk(Context context,
			List<INavBusObject> objects) throws CommonWebException;

	DownloadTicketData getDerivedOutputTicket(Context context, List<DerivedOutputStreamKey> keys)
			throws CommonWebException;

	void addDerivedOutputs_bulk(Context context, String receipt,
			Map<INavBusObject, List<Set<DerivedOutputAttribute>>> derivedOutputs) throws CommonWebException;

	void deleteDerivedOutputs(Context context, List<DerivedOutputStreamKey> keys) throws CommonWebException;
}
