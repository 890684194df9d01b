/*
 * Exposes the allowable values of one option through a wrapped NOptionAllowableValues, passing its
 * stored option position with each call. After release, the count is -1 and names, values and
 * descriptions are empty strings.
 */
package PrivoVia.ec;

public class OptionAllowableValues implements IOptionAllowableValues
{
	private NOptionAllowableValues oavs = null;

	OptionAllowableValues(int datastage, int iProject, int option)
	{ oavs = new NOptionAllowableValues(datastage, iProject, option); }

	OptionAllowableValues(ICOptionsInterface itfc, int option)
	{ oavs = new NOptionAllowableValues(itfc, option); }

	public void finalize()
	{
		if (null != oavs)
			oavs.finalize();
		oavs = null;
	}

	public void release()
	{ finalize(); }

	public int getCount()
	{
		if (oavs != null)
			return oavs.getCount(oavs.iOptionInOptions);
		return -1;
	}

	/**
	 * The index picks a value within the option; no bounds check happens on the Java side.
	 */
	public String getName(int index)
	{
		if (oavs != null)
			return oavs.getName(oavs.iOptionInOptions, index);
		return "";
	}

	public String getValue(int index)
	{
		if (oavs != null)
			return oavs.getValue(oavs.iOptionInOptions, index);
		return "";
	}

	public String getDescription(int index)
	{
		if (oavs != null)
			return oavs.getDescription(oavs.iOptionInOptions, index);
		return "";
	}
}
