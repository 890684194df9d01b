package PrivoVia.ec;

/// The ApplicationStep members beyond those every step shares.
public interface IApplicationStep extends IStep {
	String getCommandLine();
	void setCommandLine(String value);
	String getWorkingDirectory();
	void setWorkingDirectory(String value);
	int getWindowState();
	void setWindowState(int value);
}
