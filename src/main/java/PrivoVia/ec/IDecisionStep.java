package PrivoVia.ec;

/// The DecisionStep members beyond those every step shares.
public interface IDecisionStep extends IStep {
	String getExpression();
	void setExpression(String value);
}
