/*
 * Public facade over NProjectStep. Each step property, including the spec file, project name and
 * transactional flag, is forwarded, and collections such as predecessors and variables come
 * straight from it. When nps is null, getters return an empty string, -1, false or null, and
 * setters do nothing.
 */
package PrivoVia.ec;

public class ProjectStep implements IProjectStep
{
	private NProjectStep nps = null;

	ProjectStep(int datastage, int nStepType, NProject project)
	{ 
		// datastage, nStepType and the owning NProject are passed straight to NProjectStep.
		nps = new NProjectStep(datastage, nStepType, project);
	}

	public String getName()
	{ 
		if (nps != null)
			return nps.getName();
		return "";
	}

	/**
	 * The name, type, priority, ignore-errors and disabled setters may throw ECException from
	 * NProjectStep. The description, spec file, project name and transactional setters declare no
	 * exception.
	 */
	public void setName(String name) throws ECException 
	{ 
		if (nps != null)
			nps.setName(name);
	}

	public int getType() 
	{ 
		if (nps != null)
			return nps.getType();
		return -1;
	}

	public void setType(int type) throws ECException 
	{ 
		if (nps != null)
			nps.setType(type);
	}

	public String getDescription()
	{ 
		if (nps != null)
			return nps.getDescription();
		return "";
	}

	public void setDescription(String description)
	{ 
		if (nps != null)
			nps.setDescription(description);
	}

	public int getPriority()
	{ 
		if (nps != null)
			return nps.getPriority();
		return -1;
	}

	public void setPriority(int priority) throws ECException 
	{ 
		if (nps != null)
			nps.setPriority(priority);
	}

	public boolean getIgnoreErrors()
	{ 
		if (nps != null)
			return nps.getIgnoreErrors();
		return false;
	}

	public void setIgnoreErrors(boolean ignoreErrors) throws ECException 
	{ 
		if (nps != null)
			nps.setIgnoreErrors(ignoreErrors);
	}

	public boolean getDisabled()
	{ 
		if (nps != null)
			return nps.getDisabled();
		return false;
	}

	public void setDisabled(boolean disabled) throws ECException 
	{ 
		if (nps != null)
			nps.setDisabled(disabled);
	}

	/**
	 * The collection getters return NProjectStep's objects directly; nothing is cached in this
	 * class.
	 */
	public IPredecessors getPredecessors()
	{ 
		if (nps != null)
			return nps.getPredecessors();
		return null;
	}

	public IVariables getVariables()
	{ 
		if (nps != null)
			return nps.getVariables();
		return null;
	}

	public IAnnotations getAnnotations()
	{ 
		if (nps != null)
			return nps.getAnnotations();
		return null;
	}

	public IResult getResult()
	{ 
		if (nps != null)
			return nps.getResult();
		return null;
	}

	/**
	 * Spec file and project name default to an empty string when no step is wrapped, the same as
	 * name and description.
	 */
	public String getSpecFile()
	{ 
		if (nps != null)
			return nps.getSpecFile();
		return "";
	}

	public void setSpecFile(String specFile) 
	{ 
		if (nps != null)
			nps.setSpecFile(specFile);
	}

	public String getProjectName()
	{ 
		if (nps != null)
			return nps.getProjectName();
		return "";
	}

	public void setProjectName(String projectName)
	{ 
		if (nps != null)
			nps.setProjectName(projectName);
	}

	public boolean getTransactional()
	{ 
		if (nps != null)
			return nps.getTransactional();
		return false;
	}

	public void setTransactional(boolean transactional)
	{ 
		if (nps != null)
			nps.setTransactional(transactional);
	}
}
