/*
 * Collection view of a project's queue sessions, with the count and names coming from native code.
 * Wrappers are cached by session name in a Hashtable, so getItem returns the same object for a
 * name until Remove drops it.
 */
package PrivoVia.ec;

import java.util.Hashtable;

public class NQueueSessions {
	
	private	NProject	nproject = null;
	private	Hashtable	cache	= new Hashtable();

	NQueueSessions(NProject nNProject)
	{
		nproject = nNProject;
	}
	
	IQueueSession getItem(int nItem) {
		
		String sSessionName	= getName(nItem);

		if (sSessionName == null)
			return null;

		IQueueSession sess	= (IQueueSession)cache.get(sSessionName);
		
		if (sess != null)
			return sess;
		
		QueueSession cs	= new QueueSession(nproject, sSessionName);
		
		if (cs != null)
		{
			cache.put(sSessionName, cs);
		}
		
		return cs;		
	}

	void Add(IQueueSession nSession) {
		
		int	nSessionPtr = 0;

		QueueSession cs	= (QueueSession)nSession;
		
		if (cs != null)
			nSessionPtr	= cs.SessionPtr();
		
		// A session without a native pointer is ignored. Otherwise it is registered natively, tied
		// to this project, and cached under its current name.
		if (nSessionPtr == 0)
			return;
		
		AddItem(nSessionPtr);
		
		cs.setNProject(nproject);
	
		cache.put(cs.getName(), nSession);
	}

	void Remove(String sSessionName)
	{
		// Both the native removal and the cache removal run whether or not the name was cached.
		RemoveItem(sSessionName);
		
		cache.remove(sSessionName);		
	}

	native int getCount();

	native String getName(int nItem);	

	private native void AddItem(int nSessionPtr);

	private native void RemoveItem(String sSessionName);	
	
	int getCPtr()
	{
		if (nproject != null)
			return nproject.getCPtr();
		else
			return 0;
	}
}
