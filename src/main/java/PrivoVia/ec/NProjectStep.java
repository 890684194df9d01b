/*
 * Step wrapper for a step that refers to another project's spec file and name. It reads and writes
 * those settings natively and keeps its native pointer in pProjStep.
 */
package PrivoVia.ec;

class NProjectStep extends NStep {
	private	int		pProjStep = 0;
	NProjectStep(int nNProjectStep, int nStepType, NProject oNProject) {
	
		super(nNProjectStep, nStepType, oNProject);

		pProjStep = nNProjectStep;
	}
	
	native String getSpecFile();
	native void setSpecFile(String v);

	native String getProjectName();
	native void setProjectName(String v);

	native boolean getTransactional();
	native void setTransactional(boolean v);

	int getCPtr()
	{
		return pProjStep;
	}
}
