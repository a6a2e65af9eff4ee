package matrix.util;

/**
 * Stand-in for the platform's type: the platform's checked exception.
 */
public class MatrixException extends Exception {

	public MatrixException(String message) {
		super(message);
	}
}
