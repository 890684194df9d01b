/*
 * Indexed collection of sources over NSources. After release, which finalizes and drops the
 * wrapper, getCount gives -1 and getItem gives null.
 */
package PrivoVia.ec;

public class Sources implements ISources
{
	private NSources ss = null;

	Sources										(int cPtr)
	{
		ss = new NSources(cPtr);
	}

	public void finalize						()
	{
		if (null != ss)
		{
			ss.finalize();
		}

		ss = null;
	}

	public void release							()
	{
		finalize();
	}

	public int 		getCount					()
	{
		if (ss != null)
		{
			// get the count
			return ss.getCount();
		}

		return -1;
	}

	public ISource 	getItem 					(int index)
	{
		if (ss != null)
		{
			// get the indexed object
			return ss.getItem(index);
		}

		return null;
	}

}
