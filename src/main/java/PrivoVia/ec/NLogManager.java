package PrivoVia.ec;

/**
  * This class contains the native support code for the JNI wrapper around the
  * engine-wide message log
*/
class NLogManager {

/** @return The log file name with its full path */
        native String getFileName();

/** @param s The log file name
  * @param nConversion The conversion the log belongs to, or 0
  * @param nProject The project the log belongs to, or 0
*/
        native void setFileName(String s, int nConversion, int nProject);

/** @return The types of messages captured */
        native int getMessageTypeMask();

/** @param nMask The types of messages to capture
  * @param nProject The project the log belongs to, or 0
*/
        native void setMessageTypeMask(int nMask, int nProject);

/** @return The last error message of an action */
        native String getLastErrorMessage();

/** Appends a message when its type passes the mask */
        native void LogMessage(int nMsgType, String text);

/** Empties the log */
        native void ClearLog();
}
