/*
 * Checked exception pairing a message with a numeric error code, such as DJarFile.GENERIC.
 */
package PrivoVia.djar;

public class DJarException extends Exception {
	public DJarException(int ec, String message) {
		super(message);
		error_code = ec;
	}

	public int getErrorCode() {
		return error_code;
	}

    private int error_code;
}
