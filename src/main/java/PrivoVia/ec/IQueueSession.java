/*
 * A named, typed queue session with server, queue manager, credentials, a transactional flag and
 * options. Start and End bracket its use and getEstablished reports its state. Only the name, type
 * and transactional setters declare ECException.
 */
package PrivoVia.ec;

/// The public members of QueueSession.
public interface IQueueSession {
	String getName();
	void setName(String name) throws ECException;
	String getType();
	void setType(String type) throws ECException;
	String getServer();
	void setServer(String server);
	String getQueueManager();
	void setQueueManager(String queueManager);
	String getUserId();
	void setUserId(String userId);
	String getPassword();
	void setPassword(String password);
	boolean getTransactional();
	void setTransactional(boolean transactional) throws ECException;
	boolean getEstablished();
	void Start() throws ECException;
	void End() throws ECException;
	IOptions getOptions();
}
