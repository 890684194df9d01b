package PrivoVia.ec;

/// A step that moves a message between the expression context and a queue.
public interface IMessageStep extends IStep {
	IQueueSession getQueueSession();
	void setQueueSession(IQueueSession pSet) throws ECException;
	String getMessageName();
	void setMessageName(String pMessageName);
	String getQueueName();
	void setQueueName(String pQueueName);
}
