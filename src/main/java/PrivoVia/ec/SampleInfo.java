package PrivoVia.ec;

public class SampleInfo implements ISampleInfo
{
	private NSampleInfo si = null;

	SampleInfo									(int cPtr, int nsrc_trg, NProject p)
	{
		// allocate the data structure
		si = new NSampleInfo(cPtr, nsrc_trg, p);
	}

	/**
	 * Both pointers must be non-zero. Otherwise si stays null and getters
	 * return 0 or -1.
	 */
	SampleInfo									(int nConvertControl, int nSampleInfo)
	{
		if ((nConvertControl != 0) && (nSampleInfo != 0))
		{
			// allocate the data structure
			si = new NSampleInfo(nConvertControl, nSampleInfo);
		}
	}

	/**
	 * Setting si to null after releasing it makes a second finalize or release do nothing.
	 */
	public void finalize						()
	{
		if (null != si)
		{
			si.finalize();
		}

		si = null;
	}

	public void release							()
	{
		finalize();
	}

	public int	getCount						()
	{
		if (si != null)
		{
			// get the count
			return si.getCount();
		}

		return 0;
	}

	public void	setCount						(int count)
	{
		if (si != null)
		{
			// set the count
			si.setCount(count);
		}
	}

	public int	getStart						()
	{
		if (si != null)
		{
			// get the start
			return si.getStart();
		}

		return 0;
	}

	public void	setStart						(int start)
	{
		if (si != null)
		{
			// set the start
			si.setStart(start);
		}
	}

	public int	getType							()
	{
		if (si != null)
		{
			// get the type
			return si.getType();
		}

		return -1;
	}

	public void	setType							(int type)
	{
		if (si != null)
		{
			// set the type
			si.setType(type);
		}
	}

}
