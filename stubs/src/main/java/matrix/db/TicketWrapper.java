package matrix.db;

/**
 * Stand-in for the platform's type: a file server ticket and the URL it is used at.
 */
public class TicketWrapper {

	private final String exportString;
	private final String actionURL;

	public TicketWrapper(String exportString, String actionURL) {
		this.exportString = exportString;
		this.actionURL = actionURL;
	}

	public String getExportString() {
		return exportString;
	}

	public String getActionURL() {
		return actionURL;
	}
}
