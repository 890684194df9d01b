package PrivoVia.ec;

/**
 * Built from the regular and reject control handles. After release, getCount returns -1 and
 * getItem returns null.
 */
public class Targets implements ITargets
{
	private NTargets ts = null;

	Targets										(int pDJConvertControl, int pDJRejectControl)
	{
		ts = new NTargets(pDJConvertControl, pDJRejectControl);
	}

	public void finalize						()
	{
		if (null != ts)
		{
			ts.finalize();
		}

		ts = null;
	}

	public void   release						()
	{
		finalize();
	}

	public int 		getCount					()
	{
		if (ts != null)
		{
			// get the count
			return ts.getCount();
		}

		return -1;
	}

	public ITarget 	getItem 					(int index)
	{
		if (ts != null)
		{
			// get the indexed object
			return ts.getItem(index);
		}

		return null;
	}

}
