/*
 * Wraps a native convert-control handle, taking a reference on it when built and dropping that
 * reference in finalize. It hands out per-area wrappers, each built from the handle plus a native
 * control interface picked by a numeric selector. Most properties go straight to native methods.
 * The update, output and layout-mismatch modes pass through Java guards that return -1 and ignore
 * writes for a reject target. A zero handle makes every wrapper getter return null.
 */
package PrivoVia.ec;

/**
 * Wraps one native convert control pointer. When isReject is set, sample info, filters, map
 * expressions and the three mode options are unavailable.
 */
class NTarget
{
	private int pDJConvertControl = 0;
	private boolean isReject = false;

	/**
	 * The reference count is raised only for a nonzero handle, matching the check in finalize so
	 * that raises and drops stay balanced.
	 */
	NTarget(int pDJConvertControl, boolean isReject)
	{
		this.pDJConvertControl = pDJConvertControl;
		this.isReject = isReject;
		if (0 != this.pDJConvertControl)
			IncRefCount(this.pDJConvertControl);
	}

	public void finalize()
	{
		if (0 != pDJConvertControl)
			DecRefCount(pDJConvertControl);
		// Zeroing the handle makes a second finalize skip the release and makes every wrapper
		// getter return null from then on.
		pDJConvertControl = 0;
	}

	IConnectionInfo getConnectionInfo()
	{
		if (0 == pDJConvertControl)
			return null;
		// Each call builds a new wrapper and nothing is cached, so callers get a distinct object
		// every time.
		return new ConnectionInfo(pDJConvertControl, getCtrlInterface(1));
	}

	ISampleInfo getSampleInfo()
	{
		if (0 == pDJConvertControl || isReject)
			return null;
		return new SampleInfo(pDJConvertControl, getCtrlInterface(2));
	}

	IFilterExpressions getFilterExpressions()
	{
		if (0 == pDJConvertControl || isReject)
			return null;
		return new FilterExpressions(pDJConvertControl, getCtrlInterface(3));
	}

	IMapExpressions getMapExpressions()
	{
		if (0 == pDJConvertControl || isReject)
			return null;
		return new MapExpressions(pDJConvertControl, getCtrlInterface(1));
	}

	IConnectionRequirements getConnectionRequirements()
	{
		if (0 == pDJConvertControl)
			return null;
		return new ConnectionRequirements(pDJConvertControl, getCtrlInterface(1));
	}

	IOptions getOptions()
	{
		if (0 == pDJConvertControl)
			return null;
		return new Options(pDJConvertControl, getCtrlInterface(1));
	}

	native String getSpokeTypeName();

	native void setSpokeTypeName(String spokeTypeName);

	native int getDatabaseCount();

	native String getDatabases(int index);

	native int getTableCount();

	native String getTables(int index);

	native boolean Supports(int feature);

	native boolean SupportsMode(int mode);

	native void Connect();

	native void Disconnect();

	native void AddUpdateField(String fieldName);

	native void ClearUpdateFields();

	native int getUpdateFieldCount();
	native String getUpdateFields(int index);

	native boolean getUpdateReplaceFullRecord();

	native void setUpdateReplaceFullRecord(boolean replaceFullRecord);

	native boolean getUpdateNullFields();
	native void setUpdateNullFields(boolean updateNullFields);

	native boolean getUpdateAddMismatchRecords();
	native void setUpdateAddMismatchRecords(boolean updateAddMismatchRecords);

	int getUpdateMode()
	{
		return (true == isReject?-1:getUpdateModeN());
	}

	void setUpdateMode(int updateMode)
	{
		// Writes to a reject target are dropped silently: the caller gets no error and the native
		// mode keeps its old value.
		if (true == isReject)
			return;
		setUpdateModeN(updateMode);
	}

	int getOutputMode()
	{
		return (isReject?-1:getOutputModeN());
	}

	void setOutputMode(int outputMode)
	{
		if (true == isReject)
			return;
		setOutputModeN(outputMode);
	}

	int getLayoutMismatchOption()
	{
		return (true == isReject?-1:getLayoutMismatchN());
	}

	void setLayoutMismatchOption(int layoutMismatchOption)
	{
		if (true == isReject)
			return;
		setLayoutMismatchN(layoutMismatchOption);
	}

	private int getCPtr()
	{ return pDJConvertControl; }

	private native int IncRefCount(int pDJConvertControl);
	private native int DecRefCount(int pDJConvertControl);

	/**
	 * Returns a native interface pointer for the given selector; the wrapper getters pass it
	 * alongside the handle.
	 */
	private native int getCtrlInterface(int iface);

	private native int getUpdateModeN();
	private native void setUpdateModeN(int updateMode);

	private native int getOutputModeN();
	private native void setOutputModeN(int outputMode);

	private native int getLayoutMismatchN();
	private native void setLayoutMismatchN(int layoutMismatchOption);
}
