/*
 * A conversion's output: a spoke type, connection info, filters, sampling and map expressions,
 * plus int codes for layout mismatch, output mode and update mode. Update behaviour is refined by
 * flags for adding mismatched records, null fields and full-record replacement. A field list goes
 * with these: ClearUpdateFields empties it, AddUpdateField adds one name at a time, and
 * getUpdateFieldCount with getUpdateFields reads it back. SupportsMode checks a mode code.
 */
package PrivoVia.ec;

/// The public members of Target.
public interface ITarget {
	void release();
	String getSpokeTypeName();
	void setSpokeTypeName(String type) throws ECException;
	IConnectionInfo getConnectionInfo();
	IFilterExpressions getFilterExpressions();
	int getLayoutMismatchOption();
	void setLayoutMismatchOption(int option) throws ECException;
	int getOutputMode();
	void setOutputMode(int mode) throws ECException;
	ISampleInfo getSampleInfo();
	int getUpdateMode();
	void setUpdateMode(int mode) throws ECException;
	boolean getUpdateAddMismatchRecords();
	void setUpdateAddMismatchRecords(boolean b) throws ECException;
	int getUpdateFieldCount();
	String getUpdateFields(int index);
	boolean getUpdateNullFields();
	void setUpdateNullFields(boolean b) throws ECException;
	boolean getUpdateReplaceFullRecord();
	void setUpdateReplaceFullRecord(boolean b) throws ECException;
	void ClearUpdateFields() throws ECException;
	void AddUpdateField(String fieldName) throws ECException;
	IMapExpressions getMapExpressions();
	void Connect() throws ECException;
	void Disconnect() throws ECException;
	boolean SupportsMode(int mode);
	int getTableCount();
	String getTables(int index);
	int getDatabaseCount();
	String getDatabases(int index);
	boolean Supports(int feature);
	IConnectionRequirements getConnectionRequirements();
	IOptions getOptions();
}
