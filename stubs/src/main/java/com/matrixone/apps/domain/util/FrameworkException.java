package com.matrixone.apps.domain.util;

/**
 * Stand-in for the platform's type: the platform framework's checked exception.
 */
public class FrameworkException extends Exception {

	public FrameworkException(String message) {
		super(message);
	}
}
