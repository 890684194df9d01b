/*
 * List of a project's resource-manager sessions, with the count and names read natively. Wrappers
 * are cached in vt and matched by name with a linear search; a miss builds and caches a new
 * wrapper.
 */
package PrivoVia.ec;

import java.util.Vector;

class NSessions {
	
	private	NProject		nproject = null;
	private Vector			vt = new Vector(); 

	NSessions(NProject nNProject) {
		 nproject = nNProject;
	}
	
	IResMgrSession getItem(int nItem) {

		String sSessionName	= getName(nItem);

		if (sSessionName == null)
			return null;
		
		int nSession	= vt.size();
		for (int i = 0; i < nSession; i++)
		{
			IResMgrSession sess	= (IResMgrSession)vt.elementAt(i);
			if (sSessionName.equals(sess.getName()))
			{
				return sess;
			}
		}

		ResMgrSession sess	= new ResMgrSession(nproject, sSessionName);
		
		if (sess != null)
			vt.addElement(sess);
		
		return sess;		
	}

	void Add(IResMgrSession nSession) {

		int	nSessionPtr = 0;

		ResMgrSession oNSession	= (ResMgrSession)nSession;
		
		if (oNSession != null)
			nSessionPtr	= oNSession.SessionPtr();
		
		// A session without a native pointer is not added. On success it is registered natively,
		// tied to this project, and cached.
		if (nSessionPtr == 0)
			return;
		
		AddItem(nSessionPtr);
		
		oNSession.setNProject(nproject);
	
		vt.addElement(nSession);
	}

	void Remove(String sSessionName)
	{
		int v_size	= vt.size();

		// The native removal runs only when a cached wrapper has that name, and stops at the first
		// match.
		for (int s=0; s < v_size; s++)
		{
			String sName	= ((IResMgrSession)vt.elementAt(s)).getName();
			if (sName.equals(sSessionName))
			{
				vt.removeElementAt(s);
				RemoveItem(sSessionName);
				return;
			}
		}
	}
	
	native int getCount();

	native String getName(int nItem);	

	private native void AddItem(int nSessionPtr);

	private native void RemoveItem(String sSessionName);	
	
	int getCPtr()
	{
		if (nproject != null)
		{
			return nproject.getCPtr();
		}

		return 0;
	}
}
