package PrivoVia.ec;

/// The ProjectStep members beyond those every step shares.
public interface IProjectStep extends IStep {
	String getSpecFile();
	void setSpecFile(String specFile);
	String getProjectName();
	void setProjectName(String projectName);
	boolean getTransactional();
	void setTransactional(boolean transactional);
}
