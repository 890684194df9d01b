/*
 * Members every project step shares: name, int type, description, priority, ignore-errors and
 * disabled flags, plus its predecessors, variables, annotations and result. Every setter except
 * setDescription declares ECException.
 */
package PrivoVia.ec;

/// The members that every project step shares.
public interface IStep {
	String getName();
	void setName(String value) throws PrivoVia.ec.ECException;
	int getType();
	void setType(int value) throws PrivoVia.ec.ECException;
	String getDescription();
	void setDescription(String value);
	int getPriority();
	void setPriority(int value) throws PrivoVia.ec.ECException;
	boolean getIgnoreErrors();
	void setIgnoreErrors(boolean value) throws PrivoVia.ec.ECException;
	boolean getDisabled();
	void setDisabled(boolean value) throws PrivoVia.ec.ECException;
	IPredecessors getPredecessors();
	IVariables getVariables();
	IAnnotations getAnnotations();
	IResult getResult();
}
