/*
 * Declares the connection settings a spoke uses: a whole connection string alongside its parts
 * (file, database, server, user, password, table, query), browser settings, an extra string and
 * options. Every setter declares ECException.
 */
package PrivoVia.ec;

/// The public members of ConnectionInfo.
public interface IConnectionInfo {
	void release();
	String getConnectionString();
	void setConnectionString(String value) throws ECException;
	String getFile();
	void setFile(String value) throws ECException;
	String getDatabase();
	void setDatabase(String value) throws ECException;
	String getServer();
	void setServer(String value) throws ECException;
	String getUserId();
	void setUserId(String value) throws ECException;
	String getPassword();
	void setPassword(String value) throws ECException;
	String getTable();
	void setTable(String value) throws ECException;
	String getQueryStatement();
	void setQueryStatement(String value) throws ECException;
	String getBrowserTypeName();
	void setBrowserTypeName(String value) throws ECException;
	String getBrowserFile();
	void setBrowserFile(String value) throws ECException;
	String getBrowserRecordName();
	void setBrowserRecordName(String value) throws ECException;
	String getExtra();
	void setExtra(String value) throws ECException;
	IOptions getOptions();
	/**
	 * All seven arguments are Strings, so callers must keep the order driver, attributes, file,
	 * database, server, user, password.
	 */
	void BuildConnectionString(String driver, String attributes, String file, String database, String server, String user, String password) throws ECException;
}
