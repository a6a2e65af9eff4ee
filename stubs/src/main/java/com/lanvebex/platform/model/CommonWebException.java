package com.lanvebex.platform.model;

/**
 * Stand-in for the platform's type: the checked exception of its model services.
 */
public class CommonWebException extends Exception {

	public CommonWebException(String message) {
		super(message);
	}
}
