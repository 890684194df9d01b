/*
 * Indexed variables of a step, each with name, type, description and value. A variable is added
 * with all four at once and removed by name. Every setter except setDescription declares
 * ECException.
 */
package PrivoVia.ec;

/// The public members of Variables.
public interface IVariables {
	int getCount();
	String getName(int i);
	void setName(int i, String sNewName) throws ECException;
	String getType(int i);
	void setType(int i, String sNewType) throws ECException;
	String getDescription(int i);
	void setDescription(int i, String sNewDescription);
	String getValue(int i);
	void setValue(int i, String sNewValue) throws ECException;
	void Add(String sNewName, String sNewType, String sNewDescription, String sNewValue) throws ECException;
	void Remove(String sName) throws ECException;
}
