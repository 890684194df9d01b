/*
 * A project step naming a package by name, ID or version, found through an int package location.
 * Its settings include server, database, file and user, with separate server and package
 * passwords.
 */
package PrivoVia.ec;

/// The DtsStep members beyond those every step shares.
public interface IDtsStep extends IStep {
	String getPackageName();
	void setPackageName(String value);
	int getPackageLocation();
	void setPackageLocation(int value);
	String getServer();
	void setServer(String value);
	String getDatabase();
	void setDatabase(String value);
	String getFile();
	void setFile(String value);
	String getUser();
	void setUser(String value);
	String getServerPassword();
	void setServerPassword(String value);
	String getPackagePassword();
	void setPackagePassword(String value);
	String getPackageId();
	void setPackageId(String value);
	String getPackageVersion();
	void setPackageVersion(String value);
}
