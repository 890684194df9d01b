package PrivoVia.ec;

/// Exception carrying an engine error code
public class ECException extends Exception {
	private int error_code = 0;
	
	/**
	 * The code is stored apart from the message, so callers can test it directly.
	 */
	public ECException (int code, String message) {
		super(message);
		error_code = code;
	}
	
	public int getErrorCode() {
		return error_code;
	}
}
