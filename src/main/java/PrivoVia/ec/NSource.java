/*
 * Holds a counted reference to a native convert control, taken in the constructor and released in
 * finalize. Each getter returns null for a 0 control; otherwise it builds a new wrapper from the
 * control and the import control of the kind shown below. Repeated calls give distinct objects.
 */
package PrivoVia.ec;

class NSource	{
	
	private	int		pDJConvertControl = 0;


	NSource(int nConvertControl) {
		
		pDJConvertControl	= nConvertControl;

		if (0 != pDJConvertControl)
			IncRefCount(pDJConvertControl);
	}

	public void finalize()
	{
		if (0 != pDJConvertControl)
			DecRefCount(pDJConvertControl);

		pDJConvertControl = 0;
	}

	IConnectionInfo getConnectionInfo() {

		if (0 == pDJConvertControl)
			return null;
		
		// A new wrapper on every call; nothing is cached.
		return new ConnectionInfo(pDJConvertControl, getImportControl(1));
	}

	ISampleInfo getSampleInfo() {

		if (0 == pDJConvertControl)
			return null;

		return new SampleInfo(pDJConvertControl, getImportControl(2));
	}

	IFilterExpressions getFilterExpressions() {

		if (0 == pDJConvertControl)
			return null;

		return new FilterExpressions(pDJConvertControl, getImportControl(3));
	}	

	IConnectionRequirements getConnectionRequirements() {

		if (0 == pDJConvertControl)
			return null;
		
		// Uses the same kind 1 import control as getConnectionInfo.
		return new ConnectionRequirements(pDJConvertControl, getImportControl(1));
	}

	IOptions getOptions() {

		if (0 == pDJConvertControl)
			return null;
		
		// Also built on the kind 1 import control.
		return new Options(pDJConvertControl, getImportControl(1));
	}
	
	native String getSpokeTypeName();

	native void setSpokeTypeName(String sSpokeTypeName);
	
	native int getDatabaseCount();

	native String getDatabases(int nDatabase);	
	
	native int getTableCount();	

	native String getTables(int nTable);

	native boolean Supports(int nMasks);

	native int getEstimatedCount();

	native void Connect();

	native void Disconnect();

	int getCPtr()
	{
		return pDJConvertControl;
	}

	private native int IncRefCount(int nConvertControl);

	private native int DecRefCount(int nConvertControl);

	// kind of import control: 1 connection, 2 sample, 3 filter
	private native int getImportControl(int v);	

}
