/*
 * Resource-manager session wrapper that forwards connection settings (type, server, database,
 * user, password, transactional flag) and Start/End to an NResMgrSession. Each public accessor
 * checks ns first and returns an empty string or false instead of reaching the native side.
 * Package-private helpers expose the native pointer and the owning project to other classes in the
 * package.
 */
package PrivoVia.ec;

public class ResMgrSession implements IResMgrSession
{
	private NResMgrSession ns = null;

	/**
	 * The public constructor passes no project to NResMgrSession, unlike the package-private one
	 * below, which takes a project and a name.
	 */
	public			ResMgrSession						() throws ECException
	{
		ns = new NResMgrSession();
	}

	ResMgrSession								(NProject p, String n)
	{
		ns = new NResMgrSession(p, n);
	}

	public String	getName							()
	{
		if (ns != null)
		{
			return ns.getName();
		}

		return "";
	}

	public void	setName							(String name) throws ECException
	{
		if (ns != null)
		{
			ns.setName(name);
		}

    }
    public String	getType							()
    {
    	if (ns != null)
		{
			return ns.getType();
    	}

    	return "";
    }

    public void	setType							(String type) throws ECException
    {
    	if (ns != null)
		{
			ns.setType(type);
    	}
    }

    public String	getServer						()
    {
		if (ns != null)
		{
			return ns.getServer();
    	}

    	return "";
    }

    public void	setServer						(String server)
    {
		if (ns != null)
		{
			ns.setServer(server);
    	}
    }

    public String	getDatabase						()
    {
		if (ns != null)
		{
			return ns.getDatabase();
		}

		return "";
	}

    public void	setDatabase						(String database)
    {
    	if (ns != null)
		{
			ns.setDatabase(database);
    	}
    }

    public String	getUserId						()
    {
    	if (ns != null)
		{
			return ns.getUserId();
    	}

    	return "";
    }

    public void	setUserId						(String userId)
    {
    	if (ns != null)
		{
			ns.setUserId(userId);
		}
    }

    public String	getPassword						()
    {
		if (ns != null)
		{
			return ns.getPassword();
		}

		return "";
	}

    public void	setPassword						(String password)
    {
    	if (ns != null)
		{
			ns.setPassword(password);
    	}
    }

    public boolean	getTransactional				()
    {
		if (ns != null)
		{
			return ns.getTransactional();
    	}

    	return false;
    }

    /**
     * Unlike the server, database, user and password setters, this one can throw ECException.
     */
    public void	setTransactional				(boolean value) throws ECException
    {
    	if (ns != null)
		{
			ns.setTransactional(value);
		}
	}

    public String	getResourceManager				()
    {
		if (ns != null)
		{
			return ns.getDatabase();
    	}

    	return "";
    }

    public void	setResourceManager				(String resourceManager)
    {
    	if (ns != null)
		{
			ns.setDatabase(resourceManager);
		}
	}

	public boolean getEstablished		()
	{
		if (ns != null)
		{
			return ns.getEstablished();
		}

		return false;
	}

    /**
     * Start and End forward without checking any state here, so a call order such as End before
     * Start is passed to NResMgrSession as is.
     */
    public void	Start							() throws ECException
    {
		if (ns != null)
		{
			ns.Start();
		}
    }

    public void	End								() throws ECException
    {
		if (ns != null)
		{
			ns.End();
		}
    }

    /**
     * Both constructors assign ns, so these package-private helpers skip the null check that the
     * public accessors make.
     */
    int				SessionPtr						()
    {
		return ns.getCPtr();
	}

	NProject		getNProject						()
	{
		return ns.getNProject();
	}

	void			setNProject						(NProject p)
	{
		ns.setNProject(p);
	}
}
