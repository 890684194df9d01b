/*
 * Wraps a native queue session that is either allocated here (no-argument constructor) or looked
 * up by name inside a project. Only a session with no project is deleted in finalize. After the
 * session pointer is set, the native setCPtrs fills the options and reference-count pointers that
 * Options and other users read back.
 */
package PrivoVia.ec;

class NQueueSession implements ICOptionsInterface{

	static {
		NEngine.loadLibrary();
	}

	private	NProject	nproject = null;
	
	private	int		pPRJSession = 0;
	private int		pOptionsPtr = 0;
	private int		pRefCountPtr = 0;
	private	IOptions	opts = null;

 	NQueueSession() {
		
		pPRJSession	= newSession();
		setCPtrs();
	}
	
	NQueueSession(NProject nNProject, String sSession) {
		
		// On bad arguments the object keeps a 0 handle and a null project, so getOptions returns
		// null and finalize deletes nothing.
		if (nNProject == null || sSession == null || sSession.length() == 0)
			return;
		
		nproject = nNProject;
		
		pPRJSession	= SessionPtr(nproject.getCPtr(), sSession);
		setCPtrs();
	}

	public void finalize()
	{
		// A session attached to a project, whether by lookup or by setNProject, is never deleted
		// here.
		if (nproject == null &&	0 != pPRJSession)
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

	native String getQueue();
	native void setQueue(String v);
	
	native String getUserId();
	native void setUserId(String v);

	native String getPassword();
	native void setPassword(String v);

	native boolean getTransactional();
	native void setTransactional(boolean bTransactional);

	native boolean getEstablished();

	native void Start();

	native void End();

    public int getCPtr()
    {
        return pPRJSession;
    }

    public int getCOptionsPtr()
    {
        // A still-zero pointer triggers another native fill before it is returned.
        if (pOptionsPtr == 0)
            setCPtrs();

        return this.pOptionsPtr;
    }

    public int getCRefCountPtr()
    {
        if (this.pRefCountPtr == 0)
            setCPtrs();

        return this.pRefCountPtr;
    }

    native boolean setCPtrs();

    public void setCPtrs(int pOptionsPtr, int pRefCountPtr)
    {
        this.pOptionsPtr  = pOptionsPtr;
        this.pRefCountPtr = pRefCountPtr;

    }

    private native void setOptions();

    IOptions getOptions() {
        // Without a native session there is nothing for Options to wrap.
        if (0 == pPRJSession)
            return null;

        if (opts == null)
            opts = new Options(this);

        return opts;
    }

	NProject getNProject() {
		return nproject;
	}

	void setNProject(NProject n) {
		nproject = n;
	}
}
