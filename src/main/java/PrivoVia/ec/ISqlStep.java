package PrivoVia.ec;

/// The SqlStep members beyond those every step shares.
public interface ISqlStep extends IStep {
	String getQueryStatement();
	void setQueryStatement(String queryStatement);
	String getOverrideSqlFile();
	void setOverrideSqlFile(String overrideSqlFile);
	IResMgrSession getResMgrSession();
	void setResMgrSession(IResMgrSession resMgrSession) throws ECException;
}
