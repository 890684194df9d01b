/*
 * Adapts a backing variable store to IVariables: the constructor chosen picks the store, and each
 * method forwards to it by index, or by name for removal. Getters give 0 or an empty string if no
 * store is set, and setters then do nothing. Setters and Add turn null arguments into empty
 * strings before forwarding, so the store never receives null from here.
 */
package PrivoVia.ec;

public class Variables implements IVariables
{
	/**
	 * Stays null only until a constructor assigns it; each method checks it before use.
	 */
	private NVariableInterface nvs = null;
	/**
	 * Variables of a project step; the other constructor wraps expression variables from a variable
	 * interface and an expression context.
	 */
	Variables (NProject project, NStep step)
	{
		nvs = new NVariables (project, step);
	}
	
	Variables (int pVariableInterface, int pExpressionContext)
	{
		nvs = new NExpressionVariables (pVariableInterface, pExpressionContext);
	}
	public int getCount()
	{
		if (nvs != null) return nvs.getCount();
		else return 0;
	}
	public String getName(int i)
	{
		if (nvs != null) return nvs.getName(i);
		else return "";
	}
	public void setName(int i, String sNewName) throws ECException
	{
		if (sNewName == null) sNewName = new String();
		if (nvs != null) nvs.setName(i, sNewName);
	}
	public String getType(int i)
	{
		if (nvs != null) return nvs.getType(i);
		else return "";
	}
	public void setType(int i, String sNewType) throws ECException
	{
		if (sNewType == null) sNewType = new String();
		if (nvs != null) nvs.setType(i, sNewType);
	}
	public String getDescription(int i)
	{
		if (nvs != null) return nvs.getDescription(i);
		else return "";
	}
	/**
	 * Unlike the other setters, this one declares no ECException.
	 */
	public void setDescription(int i, String sNewDescription)
	{
		if (sNewDescription == null) sNewDescription = new String();
		if (nvs != null) nvs.setDescription(i, sNewDescription);
	}
	public String getValue(int i)
	{
		if (nvs != null) return nvs.getValue(i);
		else return "";
	}
    public void setValue(int i, String sNewValue) throws ECException
	{
		if (sNewValue == null) sNewValue = new String();
		if (nvs != null) nvs.setValue(i, sNewValue);
	}
    /**
     * All four fields are normalised separately, so Add(null, null, null, null) forwards four
     * empty strings.
     */
    public void Add(String sNewName, String sNewType, String sNewDescription, String sNewValue) throws ECException
	{
		if (sNewName == null) sNewName = new String();
		if (sNewType == null) sNewType = new String();
		if (sNewDescription == null) sNewDescription = new String();
		if (sNewValue == null) sNewValue = new String();
		if (nvs != null) nvs.Add(sNewName, sNewType, sNewDescription, sNewValue);
	}
    /**
     * Removal goes by name rather than index; a null name is forwarded as an empty string.
     */
    public void Remove(String sName) throws ECException
	{
		if (sName == null) sName = new String();
		if (nvs != null) nvs.Remove(sName);
	}
}
