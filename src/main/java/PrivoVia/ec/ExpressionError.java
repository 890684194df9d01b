package PrivoVia.ec;

/// DJX Expression Error Object.
public class ExpressionError implements IExpressionError {

	/**
	 * Values are set only by the constructor and stored as given. There are no setters, so an
	 * instance is fixed once built.
	 */
	private boolean isExpressionError = false;
	private int errorLineNo;
	private int errorPos;
	private String formatedErrorText;
	private String errorText;
	private String errorToken;
	private String errorLine;

	public ExpressionError(boolean isError, int errorLineNum,
						   int errorPosition, String formatedErrorMsg,
						   String unformatedErrorMsg, String errorTokenStr,
						   String errorLineStr)
	{
		isExpressionError = isError;
		errorLineNo = errorLineNum;
		errorPos = errorPosition;
		formatedErrorText = formatedErrorMsg;
		errorText = unformatedErrorMsg;
		errorToken = errorTokenStr;
		errorLine = errorLineStr;
	}
	
    /**
     * Hidden no-argument constructor, so every instance comes through the full constructor.
     */
    private ExpressionError () {}	

	/// Represents Syntax error status of the expression
	public boolean isError() {
		return isExpressionError;
	}

	/// Represents Line Number containing the error
	public int getErrorLineNumber() {
		return errorLineNo;
	}

	/// Represents Error word position
	public int getErrorPosition() {
		return errorPos;
	}

	/// Represents Formatted Error Message string
	public String getFormatedErrorString() {
		return formatedErrorText;
	}

	/// Represents Unformatted Error Message string
	public String getUnformatedErrorString() {
		return errorText;
	}

	/// Represents erroneous token
	public String getErrorToken() {
		return errorToken;
	}

	/// Represents Expression Line containing the error
	public String getErrorLineString() {
		return errorLine;
	}

}
