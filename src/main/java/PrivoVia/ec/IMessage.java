/*
 * A named message whose body is either text or bytes, as isBodyBytes reports, with an encoding
 * value. It also carries typed named properties and attachments, which are themselves messages,
 * found by name or index.
 */
package PrivoVia.ec;

/// The public members of Message.
public interface IMessage {
	byte[] getByteArrayBody();
	String getName();
	String getBody();
	void setByteArrayBody(byte[] pBody);
	void setBody(String pBody);
	void setName(String pName);
	String getStringProperty(String name);
	void setStringProperty(String name, String value);
	int getIntProperty(String name);
	void setIntProperty(String name, int value);
	long getLongProperty(String name);
	void setLongProperty(String name, long value);
	double getDoubleProperty(String name);
	void setDoubleProperty(String name, double value);
	byte[] getByteArrayProperty(String name);
	void setByteArrayProperty(String name, byte[] value);
	String[] getPropertyNames();
	void clearProperties();
	long getEncoding();
	/**
	 * Takes one of the long DJ_CSET_ENCODING constants; of the encoding members, only this setter
	 * declares ECException.
	 */
	void setEncoding(long pSet) throws ECException;
	/**
	 * Lets a caller pick the matching typed getter for each name that getPropertyNames lists.
	 */
	int getPropertyType(String name);
	boolean isBodyBytes();
	int getAttachmentCount();
	IMessage getAttachment(String attachmentName) throws ECException;
	IMessage getAttachment(int index) throws ECException;
	boolean addAttachment(IMessage attachment) throws ECException;
	void removeAttachment(String attachmentName) throws ECException;
	void removeAllAttachments() throws ECException;
}
