/*
 * Describes an expression failure: whether one occurred, its line, position and token, and
 * formatted or unformatted text.
 */
package PrivoVia.ec;

/// The public members of ExpressionError.
public interface IExpressionError {
	boolean isError();
	int getErrorLineNumber();
	int getErrorPosition();
	String getFormatedErrorString();
	String getUnformatedErrorString();
	String getErrorToken();
	String getErrorLineString();
}
