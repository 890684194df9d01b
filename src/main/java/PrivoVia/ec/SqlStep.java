/*
 * SQL step that holds a query statement, an optional override SQL file and a resource-manager
 * session alongside the usual step settings. Unlike the message steps, it does not extend
 * MessageStep; it keeps its own NSqlStep and forwards each call to it behind a null guard.
 */
package PrivoVia.ec;

public class SqlStep implements ISqlStep
{
	private NSqlStep sql = null;

	/**
	 * Package-private: built from a native handle, its step type and the owning project.
	 */
	SqlStep											(int cPtr, int nStepType, NProject p)
	{
		// sql is set here and never cleared in this class, so every guard below passes once
		// construction succeeds.
		sql = new NSqlStep(cPtr, nStepType, p);
	}

	public String 		getName					()
	{
		if (sql != null)
		{
			return sql.getName();
		}

		return "";
	}

	public void 		setName					(String name) throws ECException
	{
		if (sql != null)
		{
			sql.setName(name);
		}
	}

	public int 			getType					()
	{
		if (sql != null)
		{
			return sql.getType();
		}

		// -1 is the fallback for type and priority when sql is null; strings fall back to an empty
		// string and booleans to false.
		return -1;
	}

	public void 		setType					(int type) throws ECException
	{
		if (sql != null)
		{
			sql.setType(type);
		}
	}

	public String 		getDescription			()
	{
		if (sql != null)
		{
			return sql.getDescription();
		}

		return "";
	}

	/**
	 * The description, query statement and override-file setters declare no ECException, unlike
	 * the name, type, priority and flag setters.
	 */
	public void 		setDescription			(String description)
	{
		if (sql != null)
		{
			sql.setDescription(description);
		}
	}

	public int 			getPriority				()
	{
		if (sql != null)
		{
			return sql.getPriority();
		}

		return -1;
	}

	public void 	 	setPriority				(int priority) throws ECException
	{
		if (sql != null)
		{
			sql.setPriority(priority);
		}
	}

	public boolean 		getIgnoreErrors			()
	{
		if (sql != null)
		{
			return sql.getIgnoreErrors();
		}

		return false;
	}

	public void 	 	setIgnoreErrors			(boolean ignoreErrors) throws ECException
	{
		if (sql != null)
		{
			sql.setIgnoreErrors(ignoreErrors);
		}
	}

	public boolean 		getDisabled				()
	{
		if (sql != null)
		{
			return sql.getDisabled();
		}

		return false;
	}

	public void	 		setDisabled				(boolean disabled) throws ECException
	{
		if (sql != null)
		{
			sql.setDisabled(disabled);
		}
	}

	public IPredecessors getPredecessors		()
	{
		if (sql != null)
		{
			return sql.getPredecessors();
		}

		return null;
	}

	public IVariables 	getVariables			()
	{
		if (sql != null)
		{
			return sql.getVariables();
		}

		return null;
	}

	public IAnnotations	getAnnotations			()
	{
		if (sql != null)
		{
			return sql.getAnnotations();
		}

		return null;
	}

	public IResult 		getResult				()
	{
		if (sql != null)
		{
			return sql.getResult();
		}

		return null;
	}

	public String 		getQueryStatement		()
	{
		if (sql != null)
		{
			return sql.getQueryStatement();
		}

		return "";
	}

	public void 		setQueryStatement		(String queryStatement)
	{
		if (sql != null)
		{
			sql.setQueryStatement(queryStatement);
		}
	}

	public String 		getOverrideSqlFile 		()
	{
		if (sql != null)
		{
			return sql.getOverrideSqlFile();
		}

		return "";
	}

	public void 		setOverrideSqlFile 		(String overrideSqlFile)
	{
		if (sql != null)
		{
			sql.setOverrideSqlFile(overrideSqlFile);
		}
	}

	public IResMgrSession getResMgrSession	()
	{
		if (sql != null)
		{
			return sql.getResMgrSession();
		}

		return null;
	}

	/**
	 * The session object goes to NSqlStep as given; a ResMgrSession from this package carries a
	 * native pointer and a project, which package code can read through SessionPtr and
	 * getNProject.
	 */
	public void 		setResMgrSession  		(IResMgrSession resMgrSession) throws ECException
	{
		if (sql != null)
		{
			sql.setResMgrSession(resMgrSession);
		}
	}
}
