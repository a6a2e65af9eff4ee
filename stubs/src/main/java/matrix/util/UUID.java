package matrix.util;

/**
 * Stand-in for the platform's type: random identifiers.
 */
public final class UUID {

	private UUID() {
	}

	/** 32 random hexadecimal digits. */
	public static String getNewUUIDHEXString() {
		return java.util.UUID.randomUUID().toString().replace("-", "");
	}
}
