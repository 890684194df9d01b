/*
 * Holds a native step pointer and reads or writes its properties through native methods. The
 * predecessor, variable, annotation and result wrappers are built on first request and kept in
 * fields, so later calls return the same object.
 */
package PrivoVia.ec;

class NStep
{
	private int pStep = 0;
	NProject nproject = null;
	private IPredecessors preds = null;
	private IVariables vars = null;
	private IAnnotations annots = null;
	private IResult result = null;

	/**
	 * pStep is computed by the native UpCast from the incoming pointer and step type before
	 * nproject is stored; the child wrappers are built later from both.
	 */
	NStep(int nPtr, int nStepType, NProject nproject)
	{
		pStep = UpCast(nPtr, nStepType);
		this.nproject = nproject;
	}

	native int UpCast(int nPtr, int nStepType);

	native String getName();
	native void setName(String name);

	native int getType();
	native void setType(int type);

	native String getDescription();
	native void setDescription(String description);

	native int getPriority();
	native void setPriority(int priority);

	native boolean getIgnoreErrors();
	native void setIgnoreErrors(boolean ignoreErrors);

	native boolean getDisabled();
	native void setDisabled(boolean disabled);

	IPredecessors getPredecessors()
	{
		if (preds == null)
			preds = new Predecessors(this.pStep, nproject);
		return preds;
	}

	IVariables getVariables()
	{
		if (vars == null)
			vars = new Variables(nproject, this);
		return vars;
	}

	IAnnotations getAnnotations()
	{
		if (annots == null)
			annots = new Annotations(nproject, this);
		return annots;
	}

	IResult getResult()
	{
		if (result == null)
			result = new Result(ResultPtr());
		return result;

	}
	native int ResultPtr();

	int getCPtr()
	{ return pStep; }
}
