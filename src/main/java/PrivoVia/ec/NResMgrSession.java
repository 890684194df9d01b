/*
 * Wraps a native resource-manager session (server, database, credentials), allocated here or
 * looked up by name in a project. Ownership follows the project field: only a session with no
 * project is deleted in finalize.
 */
package PrivoVia.ec;

class NResMgrSession {

	static {
		NEngine.loadLibrary();
	}

	private	int		pPRJSession = 0;
	private	NProject	nproject = null;

 	NResMgrSession() {
		
		pPRJSession	= newSession();
	}
	
	NResMgrSession(NProject nNProject, String sSession) {
		
		// Bad arguments leave a 0 handle and a null project, so finalize does nothing.
		if (nNProject == null || sSession == null || sSession.length() == 0)
			return;
		
		nproject = nNProject;
		
		pPRJSession	= SessionPtr(nproject.getCPtr(), sSession);
	}

	public void finalize()
	{
		// Once setNProject ties the session to a project, finalize stops deleting it.
		if (nproject == null && 0 != pPRJSession)
			deleteSession(pPRJSession);
		pPRJSession	= 0;
	}
	
	native int newSession(); 

	native void deleteSession(int pPRJSession);
	
 	native int SessionPtr(int nNProject, String sSession);

	native String getName();
	native void setName(String v);

	native String getType();
	native void setType(String v);
	
	native String getServer();
	native void setServer(String v);

	native String getDatabase();
	native void setDatabase(String v);
	
	native String getUserId();
	native void setUserId(String v);

	native String getPassword();
	native void setPassword(String v);

	native boolean getTransactional();
    native void setTransactional(boolean bTransactional);

	native boolean getEstablished();

	
	native void Start();

	native void End();

	int getCPtr()
	{
		return pPRJSession;
	}

	NProject getNProject() {
		return nproject;
	}

	void setNProject(NProject n) {
		nproject = n;
	}
}
