/*
 * Engine log settings: file name, message type mask and last error message, plus appending and
 * clearing entries.
 */
package PrivoVia.ec;

/// The public members of LogManager.
public interface ILogManager {
	String getFileName();
	void setFileName(String value);
	int getMessageTypeMask();
	void setMessageTypeMask(int value);
	String getLastErrorMessage();
	void LogMessage(int msgType, String text);
	void ClearLog();
}
