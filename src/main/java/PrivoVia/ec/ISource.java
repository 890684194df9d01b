/*
 * A conversion's input: a spoke type chosen by name, with connection info, filters, sampling,
 * Connect and Disconnect, and feature checks. It also lists tables and databases and gives an
 * estimated count, connection requirements and options.
 */
package PrivoVia.ec;

/// The public members of Source.
public interface ISource {
	void release();
	String getSpokeTypeName();
	void setSpokeTypeName(String type) throws ECException;
	IConnectionInfo getConnectionInfo();
	IFilterExpressions getFilterExpressions();
	ISampleInfo getSampleInfo();
	void Connect() throws ECException;
	void Disconnect() throws ECException;
	boolean Supports(int feature);
	int getTableCount();
	String getTables(int index);
	int getDatabaseCount();
	String getDatabases(int index);
	int getEstimatedCount();
	IConnectionRequirements getConnectionRequirements();
	IOptions getOptions();
}
