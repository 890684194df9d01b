package PrivoVia.ec;

/// The ExpressionStep members beyond those every step shares.
public interface IExpressionStep extends IStep {
	String getExpression();
	void setExpression(String value);
	String getOverrideExprFile();
	void setOverrideExprFile(String value);
}
