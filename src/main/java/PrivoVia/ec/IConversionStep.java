/*
 * A project step that runs a conversion named by spec file, map file and conversion name. It holds
 * overrides for resource manager sessions, filters and samples, each keyed by two ints.
 */
package PrivoVia.ec;

/// The ConversionStep members beyond those every step shares.
public interface IConversionStep extends IStep {
	String getSpecFile();
	void setSpecFile(String value);
	String getMapFile();
	void setMapFile(String value);
	String getConversionName();
	void setConversionName(String value);
	IResMgrSession getResMgrSession(int index, int symbolicID);
	/**
	 * Among the session, filter and sample override members, only this setter declares
	 * ECException.
	 */
	void setResMgrSession(int index, int symbolicID, IResMgrSession resMgr) throws ECException;
	boolean getUseFilterOverride(int index, int subIndex);
	void setUseFilterOverride(int index, int subIndex, boolean value);
	IFilterExpressions getFilterOverride(int index, int symbolicID);
	boolean getUseSampleOverride(int index, int symbolicID);
	void setUseSampleOverride(int index, int symbolicID, boolean value);
	ISampleInfo getSampleOverride(int index, int symbolicID);
	/**
	 * Controls a single flag about exporting these overrides.
	 */
	boolean getExportOverrides();
	void setExportOverrides(boolean value);
}
