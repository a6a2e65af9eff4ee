package com.lanvebex.platform.model.itf;

import matrix.db.Context;
import matrix.db.TicketWrapper;

/**
 * Stand-in for the platform's type: prepares a checkin to the file server.
 */
public interface IStreamPreCheckin {

	String getStore(Context context, String type);

	TicketWrapper getCheckInTicket(Context context, String store, int fileCount);
}
