/*
 * Wraps an NOptions collection built either from datastage and project handles or from an options
 * interface. After release, the count reads -1 and getItem returns null.
 */
package PrivoVia.ec;

public class Options implements IOptions
{
	NOptions os = null;

	Options(int datastage, int iProject)
	{ os = new NOptions(datastage, iProject); }

	Options(ICOptionsInterface itfc)
	{ os = new NOptions(itfc); }

	public void finalize()
	{
		if (null != os)
			os.finalize();
		os = null;
	}

	public void release()
	{ finalize(); }

	public int getCount()
	{
		if (os != null)
			return os.getCount();
		return -1;
	}

	public IOption getItem(int index)
	{
		if (os != null)
			return os.getItem(index);
		return null;
	}
}
