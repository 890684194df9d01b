/*
 * Public facade over NQueueSession for a session's settings, start and end, and options. The
 * public constructor builds a standalone session, while the package constructor ties it to a
 * project by name. Package code can read and replace the project link later.
 */
package PrivoVia.ec;

public class QueueSession implements IQueueSession
{
	private NQueueSession ns = null;

	public QueueSession() throws ECException 
	{ ns = new NQueueSession(); }

	QueueSession(NProject project, String name)
	{ ns = new NQueueSession(project, name); }

	public String getName()
	{ 
		if (ns != null)
			return ns.getName();
		return "";
	}

	public void setName(String name) throws ECException 
	{ 
		if (ns != null)
			ns.setName(name);
	}

	public String getType()
	{ 
		if (ns != null)
			return ns.getType();
		return "";
	}

	public void setType(String type) throws ECException
	{ 
		if (ns != null)
			ns.setType(type);
	}

	public String getServer()
	{ 
		if (ns != null)
			return ns.getServer();
		return "";
	}

	public void setServer(String server)
	{ 
		if (ns != null)
			ns.setServer(server);
	}

	/**
	 * The queue manager property maps to NQueueSession's getQueue and setQueue.
	 */
	public String getQueueManager()
	{ 
		if (ns != null)
			return ns.getQueue();
		return "";
	}

	public void setQueueManager(String queueManager)
	{ 
		if (ns != null)
			ns.setQueue(queueManager);
	}

	public String getUserId()
	{ 
		if (ns != null)
			return ns.getUserId();
		return "";
	}

	public void setUserId(String userId)
	{ 
		if (ns != null)
			ns.setUserId(userId);
	}

	public String getPassword()
	{ 
		if (ns != null)
			return ns.getPassword();
		return "";
	}

	public void setPassword(String password)
	{ 
		if (ns != null)
			ns.setPassword(password);
	}

	public boolean getTransactional()
	{ 
		if (ns != null)
			return ns.getTransactional();
		return false;
	}

	public void setTransactional(boolean transactional) throws ECException 
	{ 
		if (ns != null)
			ns.setTransactional(transactional);
	}

	public boolean getEstablished()
	{ 
		if (ns != null)
			return ns.getEstablished();
		return false;
	}

	/**
	 * Start and End forward to NQueueSession and may throw ECException; getEstablished reports
	 * false when nothing is wrapped.
	 */
	public void Start() throws ECException 
	{
		if (ns != null)
			ns.Start();
	}

	public void End() throws ECException 
	{
		if (ns != null)
			ns.End();
	}

	public IOptions getOptions()
	{ 
		if (ns != null)
			return ns.getOptions();
		return null;
	}

	/**
	 * Unlike the public methods, SessionPtr, getNProject and setNProject read ns without a null
	 * check, so they need a wrapped session.
	 */
	int SessionPtr()
	{
		return ns.getCPtr();
	}

	NProject getNProject()
	{ return ns.getNProject(); }

	void setNProject(NProject project)
	{ ns.setNProject(project); }
}
