package com.lanvebex.platform.model.itf;

/**
 * Stand-in for the platform's type: a download ticket and the file server URL.
 */
public interface ICommonCheckoutTicketData {

	String getTicket();

	String getFcsUrl();
}
