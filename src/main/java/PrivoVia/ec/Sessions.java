package PrivoVia.ec;

/**
 * Wraps an NSessions for a project and holds resource manager sessions.
 */
public class Sessions implements ISessions
{
	private NSessions nss = null;

	Sessions							(NProject p)
	{
		nss = new NSessions(p);
	}

	public int				getCount			()
	{
		// if valid instance
		if (nss != null)
		{
			// get the count
			return nss.getCount();
		}

		// A missing instance reads as 0 items, whereas QueueSessions reports -1.
		return 0;
	}

	public IResMgrSession	getItem 			(int index)
	{
		// if valid instance
		if (nss != null)
		{
			// get the indexed object
			return nss.getItem(index);
		}

		return null;
	}

	public void Add						(IResMgrSession rmSession) throws ECException
	{
		// pass the call through
		if (nss != null)
		{
			nss.Add(rmSession);
		}
	}

	public void Remove					(String name) throws ECException
	{
		// pass the call through
		if (nss != null)
		{
			nss.Remove(name);
		}
	}
}
