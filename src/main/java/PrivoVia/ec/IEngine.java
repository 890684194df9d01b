/*
 * Reports source and target spoke type names by index below each count, plus an initialization
 * file path.
 */
package PrivoVia.ec;

/// The public members of Engine.
public interface IEngine {
	String getInitializationFile();
	void setInitializationFile(String value) throws PrivoVia.ec.ECException;
	int getSourceSpokeTypeCount();
	int getTargetSpokeTypeCount();
	String getSourceSpokeTypeNames(int idx);
	String getTargetSpokeTypeNames(int idx);
}
