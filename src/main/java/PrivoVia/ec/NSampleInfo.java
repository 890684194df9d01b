/*
 * Holds either a conversion-step pointer with a source/target selector and project (first
 * constructor), or a convert-control and sample-interface pointer pair (second constructor). Only
 * the second form takes a reference on the convert control, which finalize releases.
 */
package PrivoVia.ec;

class NSampleInfo {

	private int		pDJConvertControl = 0;
	private int		pDJSampleInterface = 0;
	private int		pConvStep = 0;
	/**
	 * Keeps this initial value only when the second constructor is used.
	 */
	private int		src_trg = -14979;
	private NProject nproject = null;

	NSampleInfo(int nConvStep, int nsrc_trg, NProject nNProject) {
		
		pConvStep = nConvStep;
		src_trg = nsrc_trg;
		nproject = nNProject;
	}

	NSampleInfo(int nConvertControl, int nSampleInfo) {
		
		pDJConvertControl = nConvertControl;
		
		pDJSampleInterface	= nSampleInfo;

		// Paired with the DecRefCount in finalize; a 0 control takes no reference.
		if (0 != pDJConvertControl)
			IncRefCount(pDJConvertControl);
	}

	public void finalize()
	{
		if (0 != pDJConvertControl)
			DecRefCount(pDJConvertControl);

		pDJConvertControl = 0;
		pDJSampleInterface	= 0;
	}

	native int getStart();
	native void setStart(int v);
	native int getCount();
	native void setCount(int v);
	native int getType();
	native void setType(int v);


	private native int IncRefCount(int nConvertControl);

	private native int DecRefCount(int nConvertControl);

	private int getCPtr()
	{
		return pDJSampleInterface;
	}

	private int getSrcTrg()
	{
		return src_trg;
	}
}
