/*
 * Wraps one native project object, created in the constructor and deleted in finalize, and exposes
 * its settings and actions through native methods on that handle. Child views (message log,
 * variables, sessions, queue sessions, annotations, result) are built on first request and then
 * reused. Step wrappers are chosen by the native type code and cached by name in vt, so repeated
 * lookups of a cached name return the same object. Listeners live in a synchronized Vector, and
 * each private fire method sends one event to every registered listener by iterating over a
 * snapshot of that list.
 */
package PrivoVia.ec;

import java.util.Vector;

class NProject {

	static {
		// Runs once when the class is first used, so the native library is loaded before any
		// native method here is called.
		NEngine.loadLibrary();
	}

	/**
	 * Name the project had before the first setName since the last Save; null when no rename is
	 * pending.
	 */
	private String		m_oname = null;

	/**
	 * Becomes 0 after finalize; child wrappers reach the native project through getCPtr.
	 */
	private int	pProject	= 0;	// Pointer to a C/C++ object
	private Vector		listeners 	= null;

	private ILogManager		logMgr = null;
	private	IVariables		vars = null; 
	private ISessions		sess = null;
	private IQueueSessions	ques = null; 
	private	IAnnotations	annots = null;
	private	IResult			result = null;
	/**
	 * Step wrappers searched by name in getStepOfName and RemoveStep; AddStep appends without
	 * checking for an existing name.
	 */
	private Vector			vt = new Vector(); 


	NProject()
	{
		// The native object must exist before any other call, since every native method and child
		// wrapper works on it.
		pProject	= newProject();

		listeners	= new Vector();
	} 

	public void finalize()
	{
		// The guard plus the reset to 0 keeps a second finalize from deleting the native object
		// twice.
		if (0 != pProject)
			deleteProject(pProject);
		pProject	= 0;
	}

	native String getCreator();
	native void setCreator(String v);

	native String getDateCreated();
	native void setDateCreated(String v);

	native String getAuthor();
	native void setAuthor(String v);

	native String getDateModified();
	native void setDateModified(String v);

	native String getDescription();
	native void setDescription(String v);

	native String getName();
	void setName(String sName) {
		// Only the first rename is recorded: renaming "A" to "B" and then to "C" leaves m_oname at
		// "A", and Save then passes "A".
		if (m_oname == null)
			m_oname = getName();
		setPName(sName);
	}	
	native void setPName(String sName);

	native String getVersion();
	native void setVersion(String v);

	native boolean getEnableLogging();
	native void setEnableLogging(boolean v);

	native boolean getClearLogBeforeRun();
	native void setClearLogBeforeRun(boolean v);

	native boolean getBreakOnError();
	native void setBreakOnError(boolean v);

	native boolean getUseNTEventLog();
	native void setUseNTEventLog(boolean v);

	native boolean getTransactional();

	native boolean getAborted();

	ILogManager getMessageLog() {
		if (logMgr == null)
		{
			// Built once from the raw handle; later calls return this same LogManager.
			logMgr = new LogManager(pProject, false);
		}

		return logMgr;
	}			
	
	IVariables getVariables() {
		if (vars == null)
		{
			vars = new Variables(this, null);
		}

		return vars;
	}
	
	ISessions getSessions() {
		if (sess == null)
		{
			sess = new Sessions(this);
		}

		return sess;
	}
	
	IQueueSessions getQueueSessions() {
		if (ques == null)
		{
			ques = new QueueSessions(this);
		}

		return ques;
	}

	IAnnotations getAnnotations() {
		if (annots == null)
		{
			annots = new Annotations(this, null);
		}

		return annots;
	}

	IResult getResult() {
		if (result == null)
		{
			// The native result pointer is read only on the first call; later calls reuse this
			// wrapper.
			result = new Result(ResultPtr());
		}

		return result;
	}

	native int ResultPtr();

	/**
	 * Derives the data-inits directory from the file's folder. The last separator, '\\' or '/',
	 * wins. Examples: "C:\\p\\a.xml" gives "C:\\p", "x/y/a.xml" gives "x/y", "a\\b/c.xml" gives
	 * "a\\b", and a bare "a.xml" falls back to user.dir.
	 */
	void Load(String sXmlFile) {

		String sDataInits = null;

		// lastIndexOf gives -1 for a missing separator, so keeping the larger index picks
		// whichever separator comes last, and nPos stays -1 when neither appears.
		int nPos = sXmlFile.lastIndexOf("\\");
		if (nPos < sXmlFile.lastIndexOf('/'))
			nPos = sXmlFile.lastIndexOf('/');

		if (nPos != -1)
			sDataInits = sXmlFile.substring(0, nPos);
		else
			sDataInits = System.getProperties().getProperty("user.dir");

		// The native overload does the loading with the file and the derived directory.
		Load(sXmlFile, sDataInits);
	}

	native void Load(String sXmlFile, String sDataInits);
	
	void Save(String sXmlFile)
	{
		// Saves under the pre-rename name when one is pending, otherwise under the current name.
		String sName = m_oname != null ? m_oname : getName();
		nSave(sXmlFile, sName);

		// Clearing lets the next setName record the then-current name afresh.
		m_oname = null;
	}
	native void nSave(String sXmlFile, String name);
	
	native void Reset();
	
	native String Validate();
	
	native void Run(boolean bSync);
	
	native void RunStep(String sStep);
	
	native void Abort();

	native int getStepCount();

	native String[] getDesigns();	
	
	native void setMaxConcurrentThreads(int v);	
	
	IStep getStepOfName(String sStepName) {
		
		// A linear search over cached wrappers. On a miss, the native pointer and type code for
		// that name are fetched and a new wrapper is built.
		int	nStep	= vt.size();
		for (int i = 0; i < nStep; i++)
		{
			IStep st	= (IStep)vt.elementAt(i);
			String sName= st.getName();
			if (sName.equals(sStepName))
			{
				return st;
			}
		}

		int nPtr	= getStepPtr(sStepName);
		int nType	= getStepType(sStepName);

		IStep st	= null;
		
		st	= createStep(nPtr, nType);
		// createStep gives null for an unknown type code, and in that case nothing is cached.
		if (st != null)
			vt.addElement(st);

		return st;
	}	
	
	IStep getStep(int index) {
		String sStepName	= getStepName(index);

		// A null or empty name from native code is taken to mean no step at that index.
		if (sStepName == null || sStepName.length() == 0)
			return null;
		
		return getStepOfName(sStepName);
	}	
	
	IStep AddStep(String sStepName, int nStepType) {
		
		IStep		st	= null;
		int		nPtr	= 0;

		// Native code creates the step and returns its pointer; the wrapper is then built from the
		// requested type code, not from a type read back.
		nPtr	= AddStepHelper(sStepName, nStepType);
		
		st	= createStep(nPtr, nStepType);
		
		if (st != null)
			vt.addElement(st);

		return st;
	}	
	
	void RemoveStep(String sStepName) {
		
		int	nStep	= vt.size();
		// Native removal happens only if a cached wrapper has that name; a step never fetched
		// through this object is left alone. Only the first match is removed.
		for (int i = 0; i < nStep; i++)
		{
			IStep st	= (IStep)vt.elementAt(i);
			String sName= st.getName();
			if (sName.equals(sStepName))
			{				
				vt.removeElementAt(i);
				RemoveStepHelper(sStepName);
				return;
			}
		}
	}
	
	private IStep createStep(int nPtr, int nStepType)
	{
		IStep st	= null;

		// Maps type codes to wrappers: 0 to 2 expression, 3 application, 4 decision, 5 SQL, 6 DTS,
		// 7 conversion, 8 project, 9 send message, 10 receive message, 11 document validator. Any
		// other code leaves st null.
		switch (nStepType) {
			case 0: 
			case 1: 
			case 2: 
				st	= new ExpressionStep(nPtr, nStepType, this);
				break;
			case 3:
				st	= new ApplicationStep(nPtr, nStepType, this);
				break;
			case 5:
				st	= new SqlStep(nPtr, nStepType, this);
				break;
			case 6:
				st	= new DtsStep(nPtr, nStepType, this);
				break;
			case 7:
				st	= new ConversionStep(nPtr, nStepType, this);
				break;
			case 8:
				st	= new ProjectStep(nPtr, nStepType, this);
				break;
			case 9:
				st	= new SendMessageStep(nPtr, nStepType, this);
				break;
			case 10:
				st	= new ReceiveMessageStep(nPtr, nStepType, this);
				break;
			case 11:
				st	= new DocValidatorStep(nPtr, nStepType, this);
				break;
			case 4: 
				st	= new DecisionStep(nPtr, nStepType, this);
				break;
		}
		
		return st;
	}
	
	private native String getStepName(int index);
	private native int getStepType(String sStepName);
	private native int getStepPtr(String sStepName);
	private native int AddStepHelper(String sStepName, int nStepType);
	private native void RemoveStepHelper(String sStepName);	

	native int newProject(); 

	native void deleteProject(int pProject);
	
	/**
	 * Add an IProjectListener to the
	 * list of objects that want
	 * to receive Project events.
	 */
	public void addProjectListener(IProjectListener l) {

		// Synchronized on the project, the same lock cloneListeners holds, so a snapshot never
		// sees a half-done change. Vector allows duplicates, so a listener added twice gets each
		// event twice.
		synchronized(this)
		{
			if (listeners == null)
				return;

			listeners.addElement(l);
		}
	}

	/**
	 * Remove an IProjectListener from the
	 * list of objects that want
	 * to receive Project events.
	 */
	public void removeProjectListener(IProjectListener l) {

		synchronized(this)
		{
			if (listeners == null)
				return;

			// removeElement drops only the first occurrence of the listener.
			listeners.removeElement(l);
		}
	}

	/**
	 * Fires IProjectListener::ProjectProgress(..).  Forwards
	 * notification to all interested listeners.
	 */
	private void fireProjectProgressEvent(String sTableName, String sProgress, int nProgressIndicator, int nPercentComplete) {

		// Works on a copy, so a listener that adds or removes listeners while handling the event
		// does not disturb this loop. A listener that throws stops delivery to the ones after it.
		Vector lst = cloneListeners();
		if (null == lst)
			return;
		for (int i = 0; i < lst.size(); i++)
		{
			((IProjectListener) lst.elementAt(i)).ProjectProgress(sTableName, sProgress, nProgressIndicator, nPercentComplete);
		}
	}

	/**
	 * Fires IProjectListener::OnProjectError(..).  Forwards
	 * notification to all interested listeners.
	 */
	private void fireProjectErrorEvent(String sTableName, String sMessage, int nError) {

		Vector lst = cloneListeners();
		if (null == lst)
			return;
		for (int i = 0; i < lst.size(); i++)
		{
			((IProjectListener) lst.elementAt(i)).OnProjectError(sTableName, sMessage, nError);
		}
	}

	/**
	 * Fires IProjectListener::ProjectStatus(..).  Forwards
	 * notification to all interested listeners.
	 */
	private void fireProjectStatusEvent(String sTableName, String sMessage) {

		Vector lst = cloneListeners();
		if (null == lst)
			return;
		for (int i = 0; i < lst.size(); i++)
		{
			((IProjectListener) lst.elementAt(i)).ProjectStatus(sTableName, sMessage);
		}
	}

	/**
	 * Fires IProjectListener::ProjectStepResult(..).  Forwards
	 * notification to all interested listeners.
	 */
	private void fireProjectResultEvent(String sStepName, String sStatus, int nRetCode, String sMessage, int nErrorCount, int nRejectCount, int nOutputCount) {

		Vector lst = cloneListeners();
		if (null == lst)
			return;
		for (int i = 0; i < lst.size(); i++)
		{
			((IProjectListener) lst.elementAt(i)).ProjectStepResult(sStepName, sStatus, nRetCode, sMessage, nErrorCount, nRejectCount, nOutputCount);
		}
	}

	/**
	 * Fires IProjectListener::ConversionStepProgress(..).  Forwards
	 * notification to all interested listeners.
	 */
	private void fireConversionStepProgressEvent(int nPosition, int nType, int nPercentComplete) {

		Vector lst = cloneListeners();
		if (null == lst)
			return;
		for (int i = 0; i < lst.size(); i++)
		{
			((IProjectListener) lst.elementAt(i)).ConversionStepProgress(nPosition, nType, nPercentComplete);
		}
	}

	/**
	 * Fires IProjectListener::OnConversionStepError(..).  Forwards
	 * notification to all interested listeners.
	 */
	private void fireConversionStepErrorEvent(int nPosition, int nSeverity, String sDescription) {

		Vector lst = cloneListeners();
		if (null == lst)
			return;
		for (int i = 0; i < lst.size(); i++)
		{
			((IProjectListener) lst.elementAt(i)).OnConversionStepError(nPosition, nSeverity, sDescription);
		}
	}

	/**
	 * Fires IProjectListener::OnConversionStepConversionLoading(..).  Forwards
	 * notification to all interested listeners.
	 */
	private void fireConversionStepLoadingEvent(String sName) {

		Vector lst = cloneListeners();
		if (null == lst)
			return;
		for (int i = 0; i < lst.size(); i++)
		{
			((IProjectListener) lst.elementAt(i)).OnConversionStepConversionLoading(sName);
		}
	}

	/**
	 * Fires IProjectListener::OnConversionStepConversionLoaded(..).  Forwards
	 * notification to all interested listeners.
	 */
	private void fireConversionStepLoadedEvent(boolean bForward) {

		Vector lst = cloneListeners();
		if (null == lst)
			return;
		for (int i = 0; i < lst.size(); i++)
		{
			((IProjectListener) lst.elementAt(i)).OnConversionStepConversionLoaded(bForward);
		}
	}

	/**
	 * Fires IProjectListener::OnProjectStepProjectLoading(..).  Forwards
	 * notification to all interested listeners.
	 */
	private void fireProjectStepLoadingEvent(String sName) {

		Vector lst = cloneListeners();
		if (null == lst)
			return;
		for (int i = 0; i < lst.size(); i++)
		{
			((IProjectListener) lst.elementAt(i)).OnProjectStepProjectLoading(sName);
		}
	}

	/**
	 * Fires IProjectListener::OnProjectStepProjectLoaded(..).  Forwards
	 * notification to all interested listeners.
	 */
	private void fireProjectStepLoadedEvent(boolean bForward) {

		Vector lst = cloneListeners();
		if (null == lst)
			return;
		for (int i = 0; i < lst.size(); i++)
		{
			((IProjectListener) lst.elementAt(i)).OnProjectStepProjectLoaded(bForward);
		}
	}


	/**
	 * Shallow copy: the list is duplicated but the listener objects are shared.
	 */
	private synchronized Vector cloneListeners() {

		if (listeners == null)
			return null;
		else
			return (Vector) listeners.clone();
	}
	/**
	 * Returns 0 once finalize has run.
	 */
	int getCPtr()
	{
		return pProject;
	}
}
