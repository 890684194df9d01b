/*
 * Presents one option through a wrapped NOption, passing the option's stored index within its
 * container on every call. Once released, each getter returns a fixed fallback (an empty string,
 * -1, false or null), and setValue does nothing.
 */
package PrivoVia.ec;

public class Option implements IOption
{
	private NOption opt = null;

	/**
	 * The two constructors differ only in how NOption locates the option: by datastage and project
	 * handles, or through an options interface. The index is passed either way.
	 */
	Option(int datastage, int iProject, int index)
	{ opt = new NOption(datastage, iProject, index); }

	Option(ICOptionsInterface itfc, int index)
	{ opt = new NOption(itfc, index); }

	/**
	 * Releases the wrapped NOption and clears the field. Later release or finalize calls therefore
	 * leave the option in its fallback state without releasing it twice.
	 */
	public void finalize()
	{
		if (null != opt)
			opt.finalize();
		opt = null;
	}

	public void release()
	{ finalize(); }

	public String getName()
	{
		if (opt != null)
			return opt.getName(opt.indexInContainer);
		return "";
	}

	public String getValue()
	{
		if (opt != null)
			return opt.getValue(opt.indexInContainer);
		return "";
	}

	public void setValue(String value) throws ECException
	{ 
		if (opt != null)
			opt.setValue(opt.indexInContainer, value);
	}

	public String getDefaultValue()
	{
		if (opt != null)
			return opt.getDefaultValue(opt.indexInContainer);
		return "";
	}

	public String getMaxValue()
	{
		if (opt != null)
			return opt.getMaxValue(opt.indexInContainer);
		return "";
	}

	public String getMinValue()
	{
		if (opt != null)
			return opt.getMinValue(opt.indexInContainer);
		return "";
	}

	public String getAlias()
	{
		if (opt != null)
			return opt.getAlias(opt.indexInContainer);
		return "";
	}

	public String getDescription()
	{
		if (opt != null)
			return opt.getDescription(opt.indexInContainer);
		return "";
	}

	public int getType()
	{
		if (opt != null)
			return opt.getType(opt.indexInContainer);
		return -1;
	}

	public int getDatatype()
	{
		if (opt != null)
			return opt.getDatatype(opt.indexInContainer);
		return -1;
	}

	public int getFlags()
	{
		if (opt != null)
			return opt.getFlags(opt.indexInContainer);
		return -1;
	}

	public boolean getSavable()
	{
		if (opt != null)
			return opt.getSavable(opt.indexInContainer);
		return false;
	}

	public boolean getSettable()
	{
		if (opt != null)
			return opt.getSettable(opt.indexInContainer);
		return false;
	}

	public boolean getVisible()
	{
		if (opt != null)
			return opt.getVisible(opt.indexInContainer);
		return false;
	}

	public IOptionAllowableValues getAllowableValues()
	{ 
		// Allowable values are requested without the index, unlike every other getter here.
		if (opt != null)
			return opt.getAllowableValues();
		return null;
	}
}
