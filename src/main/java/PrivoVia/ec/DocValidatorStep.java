/*
 * Wraps an NDocValidatorStep built from the step pointer, step type and project, and forwards each
 * step property and validator setting to it. Every getter and setter first checks that the wrapped
 * object exists; without it, getters return a fixed default and setters do nothing. Setters for
 * name, type, priority, ignore-errors and disabled may pass on an ECException from the wrapped
 * object, while the description, validator type and connect info setters declare none.
 */
package PrivoVia.ec;

public class DocValidatorStep implements IDocValidatorStep {

	/**
	 * Assigned only in the constructor; the null checks below guard every forward through it.
	 */
	private NDocValidatorStep dvs = null;

	/**
	 * Package-private, so steps are only built inside this package from the step pointer, its step
	 * type and the owning project.
	 */
	DocValidatorStep(int pDVS, int nStepType, NProject project) {
		dvs = new NDocValidatorStep(pDVS, nStepType, project);
	}

	public String getName() {
		if (dvs != null)
			return dvs.getName();
		return "";
	}

	public void setName(String value) throws ECException {
		if (dvs != null)
			dvs.setName(value);
	}

	public int getType() {
		if (dvs != null)
			return dvs.getType();
		// When nothing is wrapped, -1 stands for no type, as it does in getPriority below.
		return -1;
	}

	public void setType(int value) throws ECException {
		if (dvs != null)
			dvs.setType(value);
	}

	public String getDescription() {
		if (dvs != null)
			return dvs.getDescription();
		return "";
	}

	public void setDescription(String value) {
		if (dvs != null)
			dvs.setDescription(value);
	}

	public int getPriority() {
		if (dvs != null)
			return dvs.getPriority();
		return -1;
	}

	public void setPriority(int value) throws ECException {
		if (dvs != null)
			dvs.setPriority(value);
	}

	public boolean getIgnoreErrors() {
		if (dvs != null)
			return dvs.getIgnoreErrors();
		return false;
	}

	public void setIgnoreErrors(boolean value) throws ECException {
		if (dvs != null)
			dvs.setIgnoreErrors(value);
	}

	public boolean getDisabled() {
		if (dvs != null)
			return dvs.getDisabled();
		return false;
	}

	public void setDisabled(boolean value) throws ECException {
		if (dvs != null)
			dvs.setDisabled(value);
	}

	public IPredecessors getPredecessors() {
		if (dvs != null)
			return dvs.getPredecessors();
		return null;
	}

	public IVariables getVariables() {
		if (dvs != null)
			return dvs.getVariables();
		return null;
	}

	public IAnnotations getAnnotations() {
		if (dvs != null)
			return dvs.getAnnotations();
		return null;
	}

	public IResult getResult() {
		if (dvs != null)
			return dvs.getResult();
		return null;
	}

	public IOptions getOptions() {
		if (dvs != null)
			return dvs.getOptions();
		return null;
	}

	// Validator specific methods
	public void setValidatorType(String value) {
		if (dvs != null)
			dvs.setValidatorType(value);
	}

	public String getValidatorType() {
		if (dvs != null)
			return dvs.getValidatorType();
		// Unlike getName and getDescription, the validator strings fall back to null rather than
		// an empty string, so callers must check for null.
		return null;
	}

	public void setConnectInfo(String value) {
		if (dvs != null)
			dvs.setConnectInfo(value);
	}

	public String getConnectInfo() {
		if (dvs != null)
			return dvs.getConnectInfo();
		return null;
	}

	public int getInstalledValidatorCount() {
		if (dvs != null)
			return dvs.getInstalledValidatorCount();
		// A count of 0 makes any loop bounded by it skip getInstalledValidator.
		return 0;
	}

	public String getInstalledValidator(int idx) {
		if (dvs != null)
			return dvs.getInstalledValidator(idx);
		return null;
	}
}
