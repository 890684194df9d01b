/*
 * One-source collection over a convert control: the count is fixed at 1, and only index 0 yields a
 * Source. It is built on first request and cached in ht under key "0". The constructor takes a
 * reference on the control and finalize releases it.
 */
package PrivoVia.ec;

import java.util.Hashtable;

class NSources {
	
	private int		pDJConvertControl = 0;
	private Hashtable	ht	= new Hashtable();


	NSources(int pDJCC) {
		
		pDJConvertControl	= pDJCC;

		if (0 != pDJConvertControl)
			IncRefCount(pDJConvertControl);
	}

	public void finalize()
	{
		if (0 != pDJConvertControl)
			DecRefCount(pDJConvertControl);
		pDJConvertControl = 0;
	}

	int getCount() {
		return 1;
	}

	public ISource getItem(int nItem)
	{
		// Any index other than 0 yields null, matching the count of 1.
		if (nItem != 0)
			return null;
		
		ISource sr	= (ISource) ht.get(Integer.toString(nItem));

		if (sr != null)
			return sr;
		
		Source aSource	= new Source(pDJConvertControl);

		if (aSource == null)
			return null;

		ht.put(Integer.toString(nItem), aSource);

		return aSource;
	}	

	private native int IncRefCount(int nConvertControl);

	private native int DecRefCount(int nConvertControl);
}
