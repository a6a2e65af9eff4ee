package com.lanvebex.platform.model.itf;

/**
 * Stand-in for the platform's type: a download ticket and the file server URL.
 */
public class DownloadTicketData implements ICommonCheckoutTicketData {

	private final String ticket;
	private final String fcsUrl;

	public DownloadTicketData(String ticket, String fcsUrl) {
		this.ticket = ticket;
		this.fcsUrl = fcsUrl;
	}

	@Override
	public String getTicket() {
		return ticket;
	}

	@Override
	public String getFcsUrl() {
		return fcsUrl;
	}
}
