/*
 * Forwards each variable call to a matching native method. getCPtr and Local report which owner
 * the set belongs to: the step when one was given, otherwise the project.
 */
package PrivoVia.ec;

class NVariables implements NVariableInterface
{
	private NProject nproject = null;
	private NStep nstep = null;

	/**
	 * Pass a null step for the project-level set; a non-null step makes the set local to that
	 * step.
	 */
	NVariables(NProject nproject, NStep nstep)
	{
		this.nproject = nproject;
		this.nstep = nstep;
	}

	/**
	 * Index bounds are not checked here; any range rule is left to the native side.
	 */
	public int getCount()
	{
		return getCountNative();
	}

	public String getName(int index)
	{
		return getNameNative(index);
	}

	public void setName(int index, String name) 
	{
		setNameNative(index, name);
	}

	public String getType(int index)
	{
		return getTypeNative(index);
	}

	public void setType(int index, String type) 
	{
		setTypeNative(index, type);
	}

	public String getDescription(int index)
	{
		return getDescriptionNative(index);
	}

	public void setDescription(int index, String description) 
	{
		setDescriptionNative(index, description);
	}

	public String getValue(int index)
	{
		return getValueNative(index);
	}

	public void setValue(int index, String value) 
	{
		setValueNative(index, value);
	}

	/**
	 * Add takes all four fields at once, while Remove finds an entry by name rather than by index.
	 */
	public void Add(String name, String type, String description,
		String value)
	{
		AddNative(name, type, description, value);
	}

	public void Remove(String name)
	{
		RemoveNative(name);
	}

	// JNI interface
	native int getCountNative();

	native String getNameNative(int index);

	native void setNameNative(int index, String name);

	native String getTypeNative(int index);

	native void setTypeNative(int index, String type);

	native String getDescriptionNative(int index);

	native void setDescriptionNative(int index, String description);

	native String getValueNative(int index);

	native void setValueNative(int index, String value);

	native void AddNative(String name, String type,	String description, String value);

	native void RemoveNative(String name);

	/**
	 * A project is required whenever the step is null, since that branch dereferences nproject.
	 */
	int getCPtr()
	{
		if (nstep != null)
			return nstep.getCPtr();
		else 
			return nproject.getCPtr();
	}
	
	// is this local or global variables
	boolean Local()
	{
		return (nstep != null);
	}
}
