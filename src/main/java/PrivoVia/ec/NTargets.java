/*
 * Holds the convert and reject control handles, keeping a reference on each while alive. It
 * exposes them as a fixed two-item list whose entries are built lazily and cached in a hashtable
 * keyed by the index as a string.
 */
package PrivoVia.ec;

import java.util.Hashtable;

class NTargets
{
	private int pDJConvertControl = 0;
	private int pDJRejectControl = 0;
	private Hashtable ht = new Hashtable();

	NTargets(int pDJConvertControl, int pDJRejectControl)
	{
		this.pDJConvertControl = pDJConvertControl;
		if (0 != this.pDJConvertControl)
			IncRefCount(this.pDJConvertControl);
		this.pDJRejectControl = pDJRejectControl;
		if (0 != this.pDJRejectControl)
			IncRefCount(this.pDJRejectControl);
	}

	public void finalize()
	{
		if (0 != pDJConvertControl)
			DecRefCount(pDJConvertControl);
		pDJConvertControl = 0;

		if (0 != pDJRejectControl)
			DecRefCount(pDJRejectControl);
		pDJRejectControl = 0;
	}

	int getCount()
	{ return 2; }

	/**
	 * Index 0 gives the convert target and 1 gives the reject target flagged as such. Any other
	 * index returns null, and repeat calls return the cached object.
	 */
	ITarget getItem(int index)
	{
		if (index < 0 || index > 1)
			return null;
		ITarget t = (ITarget)ht.get(Integer.toString(index));
		if (t != null)
			return t;
		if (index == 0)
			t = new Target(pDJConvertControl, false);
		else if (index == 1)
			t = new Target(pDJRejectControl, true);
		if (t == null)
			return null;
		ht.put(Integer.toString(index), t);
		return t;
	}

	private native int IncRefCount(int pDJConvertControl);
	private native int DecRefCount(int pDJConvertControl);
}
