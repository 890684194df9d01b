package PrivoVia.ec;

/**
 * Wraps an NQueueSessions made for the given project, and every member passes straight through to
 * it.
 */
public class QueueSessions implements IQueueSessions
{
	private NQueueSessions sessions = null;

	public				QueueSessions				(NProject p)
	{
		sessions = new NQueueSessions(p);
	}

	public int			getCount					()
	{
		// if valid instance
		if (sessions != null)
		{
			// get the count
			return sessions.getCount();
		}

		// -1 marks a missing instance here, whereas Sessions reports 0 in the same case.
		return -1;
	}

	public IQueueSession	getItem 					(int index)
	{
		// if valid instance
		if (sessions != null)
		{
			// get the indexed object
			return sessions.getItem(index);
		}

		return null;
	}

	public void Add							(IQueueSession qs) throws ECException
	{
		// pass the call through
		if (sessions != null)
		{
			sessions.Add(qs);
		}
	}

	public void Remove						(String name) throws ECException
	{
		// pass the call through
		if (sessions != null)
		{
			sessions.Remove(name);
		}
	}
}
