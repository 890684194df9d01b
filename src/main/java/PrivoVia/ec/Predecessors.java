/*
 * Wraps the predecessor list of one step, built from the step pointer and its project, and
 * forwards each call to NPredecessors.
 */
package PrivoVia.ec;

public class Predecessors implements IPredecessors
{
	private NPredecessors nps = null;

	Predecessors(int pStep, NProject project)
	{ 
		nps = new NPredecessors(pStep, project);
	}

	public int getCount() 
	{ 
		if (nps != null)
			return nps.getCount();
		return 0;
	}

	public IStep getStepOfName(String name)
	{
		if (nps != null)
			return nps.getStepOfName(name);
		return null;
	}

	public IStep getStep(int index) 
	{
		if (nps != null)
			return nps.getStep(index);
		return null;
	}

	public int getCondition(int index) 
	{ 
		if (nps != null)
			return nps.getCondition(index);
		return -1;
	}

	public void setCondition(int index, int condition) throws ECException 
	{
		if (nps != null)
			nps.setCondition(index, condition);
	}

	/**
	 * Add takes a step object, while Remove and getStepOfName look a predecessor up by name.
	 */
	public void Add(IStep step, int condition) throws ECException 
	{
		if (nps != null)
			nps.Add(step, condition);
	}

	public void Remove(String name) throws ECException 
	{
		if (nps != null)
			nps.Remove(name);
	}
}
