/*
 * Read-only view of a run result; each getter reads the value natively through the pointer given
 * at construction.
 */
package PrivoVia.ec;

class NResult {

	private int pResult = 0;	

	NResult(int nResult) {

		pResult = nResult;
	}			

	native String getStatus();
	native int getReturnCode();
	native int getErrorCount();
	native int getRejectCount();
	native int getOutputRecordCount();

	int getCPtr()
	{
		return pResult;
	}
}
