/*
 * SQL step wrapper. Besides the query and override-file settings, it links the step to a
 * resource-manager session by name, adding a session from elsewhere to this project's sessions
 * first.
 */
package PrivoVia.ec;

class NSqlStep extends NStep {

	private  int		pSqlStep = 0;

	private	NProject	nproject = null;
	
	NSqlStep(int nNSqlStep, int nStepType, NProject nNProject) {
	
		super(nNSqlStep, nStepType, nNProject);
		
		pSqlStep = nNSqlStep;
		
		nproject = nNProject;
	}

	native String getQueryStatement();
	native void setQueryStatement(String v);
	native String getOverrideSqlFile();
	native void setOverrideSqlFile(String v);
	
	IResMgrSession getResMgrSession() {

		String	sSessionName	= getSessionName();
		
		if (sSessionName == null || sSessionName.length() == 0)
			return null;
		
		// Builds a new wrapper on each call from the stored session name; null when no name is
		// set.
		return new ResMgrSession(nproject, sSessionName);
	}

	native String getSessionName();

	void setResMgrSession(IResMgrSession v) throws ECException
	{
		if (v==null)
			return;
		
		// A session tied to a different project, or to none, is added to this project's sessions
		// before the step refers to it by name.
		if (((ResMgrSession)v).getNProject() != nproject)
		{
			ISessions s	= nproject.getSessions();
			if (s == null)
				return;
			
			s.Add(v);
		}

		String sName	= v.getName();

		// An empty name leaves the step's session unchanged, even after the add above.
		if (sName == null || sName.length() == 0)
			return;

		setSession(sName);
	}

	native void setSession(String v);

	int getCPtr()
	{
		return pSqlStep;
	}
}
