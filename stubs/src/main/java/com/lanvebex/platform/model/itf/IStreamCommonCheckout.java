package com.lanvebex.platform.model.itf;

import java.util.List;

import matrix.db.Context;

/**
 * Stand-in for the platform's type that StreamCommonCheckoutProvider.getStreamCommonCheckout()
 * returns.
 */
public interface IStreamCommonCheckout {

	ICommonCheckoutTicketData getCheckoutTicket(Context context, List<IStreamCheckoutInfos> infos, boolean flag);
}
