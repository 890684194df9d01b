/*
 * A named, typed resource manager session with server, database, credentials, a resource manager
 * name and a transactional flag. Start and End bracket it and getEstablished reports its state.
 * Name, type and transactional setters declare ECException.
 */
package PrivoVia.ec;

/// The public members of ResMgrSession.
public interface IResMgrSession {
	String getName();
	void setName(String name) throws ECException;
	String getType();
	void setType(String type) throws ECException;
	String getServer();
	void setServer(String server);
	String getDatabase();
	void setDatabase(String database);
	String getUserId();
	void setUserId(String userId);
	String getPassword();
	void setPassword(String password);
	boolean getTransactional();
	void setTransactional(boolean value) throws ECException;
	String getResourceManager();
	void setResourceManager(String resourceManager);
	boolean getEstablished();
	void Start() throws ECException;
	void End() throws ECException;
}
