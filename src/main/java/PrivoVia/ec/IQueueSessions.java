package PrivoVia.ec;

/// The public members of QueueSessions.
public interface IQueueSessions {
	int getCount();
	IQueueSession getItem(int index);
	void Add(IQueueSession qs) throws ECException;
	void Remove(String name) throws ECException;
}
