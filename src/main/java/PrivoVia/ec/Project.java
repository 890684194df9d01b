/*
 * Public project facade over NProject. Every property, collection and run-control call is
 * forwarded to it, with fixed fallbacks once the project has been released. Only loading is
 * serialized, through a static synchronized helper. Transactions are built over this facade, and
 * getCPtr gives package code the native pointer.
 */
package PrivoVia.ec;

public class Project implements IProject
{
	private NProject project = null;

	/**
	 * If NProject's construction throws ECException, the exception propagates and no Project is
	 * returned.
	 */
	public Project() throws ECException 
	{ 
		project = new NProject();
	}

	/**
	 * After this the field is null. Most calls then fall back to an empty string, false, 0 or
	 * null, and setters and actions do nothing; getTransaction and getCPtr do not check the field.
	 */
	public void finalize()
	{
		if (null != project)
			project.finalize();
		project = null;
	}

	/**
	 * release just runs finalize, letting callers drop the project at a chosen point rather than
	 * at garbage collection.
	 */
	public void release()
	{
		finalize();
	}

	public String getCreator()
	{ 
		if (project != null)
			return project.getCreator();
		return "";
	}

	public void setCreator(String creator)
	{ 
		if (project != null)
			project.setCreator(creator);
	}

	public String getDateCreated()
	{ 
		if (project != null)
			return project.getDateCreated();
		return "";
	}

	public void setDateCreated(String dateCreated)
	{ 
		if (project != null)
			project.setDateCreated(dateCreated);
	}

	public String getAuthor()
	{ 
		if (project != null)
			return project.getAuthor();
		return "";
	}

	public void setAuthor(String author)
	{ 
		if (project != null)
			project.setAuthor(author);
	}

	public String getDateModified()
	{ 
		if (project != null)
			return project.getDateModified();
		return "";
	}

	public void setDateModified(String dateModified)
	{ 
		if (project != null)
			project.setDateModified(dateModified);
	}

	public String getDescription()
	{ 
		if (project != null)
			return project.getDescription();
		return "";
	}

	public void setDescription(String description)
	{ 
		if (project != null)
			project.setDescription(description);
	}

	public String getName()
	{ 
		if (project != null)
			return project.getName();
		return "";
	}

	public void setName(String name)
	{ 
		if (project != null)
			project.setName(name);
	}

	public String getVersion()
	{ 
		if (project != null)
			return project.getVersion();
		return "";
	}

	public void setVersion(String version)
	{ 
		if (project != null)
			project.setVersion(version);
	}
 
	/**
	 * The log, variables, sessions, queue sessions, annotations and result are whatever NProject
	 * returns; none is cached in this class.
	 */
	public ILogManager getMessageLog()
	{ 
		if (project != null)
			return project.getMessageLog();
		return null;
	}

	public boolean getEnableLogging()
	{ 
		if (project != null)
			return project.getEnableLogging();
		return false;
	}

	public void setEnableLogging(boolean enableLogging)
	{ 
		if (project != null)
			project.setEnableLogging(enableLogging);
	}

	public boolean getClearLogBeforeRun()
	{
		if (project != null)
			return project.getClearLogBeforeRun();
		return false;
	}

	public void setClearLogBeforeRun(boolean clearLogBeforeRun)
	{ 
		if (project != null)
			project.setClearLogBeforeRun(clearLogBeforeRun);
	}

	public boolean getBreakOnError()
	{
		if (project != null)
			return project.getBreakOnError();
		return false;
	}

	public void setBreakOnError(boolean breakOnError)
	{ 
		if (project != null)
			project.setBreakOnError(breakOnError);
	}

	public boolean getUseNTEventLog()
	{ 
		if (project != null)
			return project.getUseNTEventLog();
		return false;
	}

	public void setUseNTEventLog(boolean useNTEventLog)
	{ 
		if (project != null)
			project.setUseNTEventLog(useNTEventLog);
	}

	/**
	 * Transactional and aborted state can only be read here; this facade has no setters for them.
	 */
	public boolean getTransactional()
	{ 
		if (project != null)
			return project.getTransactional();
		return false;
	}

	public boolean getAborted()
	{ 
		if (project != null)
			return project.getAborted();
		return false;
	}

	public IVariables getVariables()
	{ 
		if (project != null)
			return project.getVariables();
		return null;
	}

	public ISessions getSessions()
	{ 
		if (project != null)
			return project.getSessions();
		return null;
	}

	public IQueueSessions getQueueSessions()
	{ 
		if (project != null)
			return project.getQueueSessions();
		return null;
	}

	public IAnnotations getAnnotations()
	{ 
		if (project != null)
			return project.getAnnotations();
		return null;
	}

	public IResult getResult()
	{
		if (project != null)
			return project.getResult();
		return null;
	}

	public void Load(String path) throws ECException 
	{ 
		if (project != null)
			SyncLoad(project, path);
	}

	public void Save(String path) throws ECException 
	{ 
		if (project != null)
			project.Save(path);
	}

	public void Reset() throws ECException 
	{ 
		if (project != null)
			project.Reset();
	}

	public String Validate()
	{ 
		if (project != null)
			return project.Validate();
		return "";
	}

	public void Run(boolean wait) throws ECException 
	{ 
		if (project != null)
			project.Run(wait);
	}

	public void RunStep(String name) throws ECException 
	{ 
		if (project != null)
			project.RunStep(name);
	}

	public void Abort()
	{ 
		if (project != null)
			project.Abort();
	}

	public int getStepCount()
	{ 
		if (project != null)
			return project.getStepCount();
		return 0;
	}

	public IStep getStepOfName(String name)
	{ 
		if (project != null)
			return project.getStepOfName(name);
		return null;
	}

	public IStep getStep(int index)
	{ 
		if (project != null)
			return project.getStep(index);
		return null;
	}

	/**
	 * After release, AddStep returns null instead of throwing, so callers must check the result.
	 */
	public IStep AddStep(String name, int stepType) throws ECException 
	{ 
		if (project != null)
			return project.AddStep(name, stepType);
		return null;
	}

	public void RemoveStep(String name) throws ECException 
	{
		if (project != null)
			project.RemoveStep(name);
	}

	public void addProjectListener(IProjectListener listener)
	{ 
		if (project != null)
			project.addProjectListener(listener);
	}

	public void removeProjectListener(IProjectListener listener)
	{ 
		if (project != null)
			project.removeProjectListener(listener);
	}

	/**
	 * Each call makes a new Transaction over this facade, even after release, because the project
	 * field is not checked here.
	 */
	public ITransaction getTransaction() throws ECException 
	{ return new Transaction(this); }

	public String[] getDesigns()
	{ 
		if (project != null)
			return project.getDesigns();
		// Once released, getDesigns gives null, not an empty array.
		return null;
	}

	public void setMaxConcurrentThreads(int maxConcurrentThreads)
	{ 
		if (project != null)
			project.setMaxConcurrentThreads(maxConcurrentThreads);
	}

	/**
	 * A static synchronized method locks on the Project class, so only one load runs at a time
	 * across every Project instance, even for different paths.
	 */
	private static synchronized void SyncLoad(NProject project, String path)
	{
		project.Load(path);
	}

	/**
	 * Package code reaches the native project pointer here. It needs a live project, because the
	 * field is read unchecked.
	 */
	int getCPtr()
	{ return project.getCPtr(); }
}
