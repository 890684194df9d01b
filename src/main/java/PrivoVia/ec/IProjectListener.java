/*
 * Callbacks for a running project. They cover table-level progress, errors and status, and each
 * step's result with its return code and error, reject and output counts. They also report the
 * progress, errors and loading events of conversion and project steps run inside it.
 */
package PrivoVia.ec;

/// Receives the events of a project.
public interface IProjectListener {
	void ProjectProgress(String sTableName, String sProgress, int nProgressIndicator, int nPercentComplete);
	void OnProjectError(String sTableName, String sMessage, int nError);
	void ProjectStatus(String sTableName, String sMessage);
	void ProjectStepResult(String sStepName, String sStatus, int nRetCode, String sMessage, int nErrorCount, int nRejectCount, int nOutputCount);
	void ConversionStepProgress(int nPosition, int nType, int nPercentComplete);
	void OnConversionStepError(int nPosition, int nSeverity, String sDescription);
	void OnConversionStepConversionLoading(String sName);
	void OnConversionStepConversionLoaded(boolean bForward);
	void OnProjectStepProjectLoading(String sName);
	void OnProjectStepProjectLoaded(boolean bForward);
}
