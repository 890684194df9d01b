package PrivoVia.ec;

/**
* Application step of a project.
*/
public class ApplicationStep implements IApplicationStep {
    /**
     * All members forward to nas. While nas is null, getters return "", -1, false or null, and
     * setters do nothing.
     */
    private  NApplicationStep nas = null;
    
    /**
     * pApplicationStep, nStepType and project go unchanged to the native step. This wrapper keeps
     * no other state of its own.
     */
    ApplicationStep(int pApplicationStep, int nStepType, NProject project) {
       nas = new NApplicationStep(pApplicationStep,nStepType,project);
    }
    
    /** 
     * Gets the name of this particular step.
     */
    public String getName() {
        if (nas != null) {
            return nas.getName();
        }
        return "";
    }
    
    /** 
     * set the name of this particular step.
     */
    public void setName(String value) throws ECException {
        if (nas != null) {
            nas.setName(value);
        }
    }
    
    /** 
     * Gets the type of this particular step.
     */
    public int getType() {
        if (nas != null) {
            return nas.getType();
        }
        // Callers cannot tell this -1 apart from a -1 that nas itself reports.
        return -1;
    }
    
    /** 
     * Sets the type of this particular step.
     */
    public void setType(int value) throws ECException {
        if (nas != null) {
            nas.setType(value);
        }
    }
    
    /** 
     * Gets the description of this particular step.
     */
    public String getDescription() {
        if (nas != null) {
            return nas.getDescription();
        }
        return "";
    }
    
    /** 
     * Sets the description of this particular step.
     */
    public void setDescription(String value) {
        if (nas != null) {
            nas.setDescription(value);
        }
    }
    
    /** 
     * Gets the priority of this particular step's execution.
     */
    public int getPriority() {
        if (nas != null) {
            return nas.getPriority();
        }
        return -1;
    }
    
    /** 
     * set the priority of this particular step's execution.
     */
    public void setPriority(int value) throws ECException {
        if (nas != null) {
            nas.setPriority(value);
        }
    }
    
    /** 
     * Gets the "IgnoreErrors" field of this particular step.
     */
    public boolean getIgnoreErrors() {
        if (nas != null) {
            return nas.getIgnoreErrors();
        }
        return false;
    }
    
    /** 
     * set the "IgnoreErrors" flag of this particular step.
     */
    public void setIgnoreErrors(boolean value) throws ECException {
        if (nas != null) {
            nas.setIgnoreErrors(value);
        }
    }
    
    /** 
     * Gets the "Disabled" field of this particular step.
     */
    public boolean getDisabled() {
        if (nas != null) {
            return nas.getDisabled();
        }
        return false;
    }
    
    /** 
     * Sets the "disabled" field of this particular step.
     */
    public void setDisabled(boolean value) throws ECException {
        if (nas != null) {
            nas.setDisabled(value);
        }
    }
    
    
    /** 
     * Gets an object containing properties of all predecessors
     * of this step.
     */
    public IPredecessors getPredecessors() {
        // This returns null rather than an empty collection when nas is null, so callers must
        // check before iterating.
        if (nas != null) {
            return nas.getPredecessors();
        }
        return null;
    }
    
    /** 
     * Gets an object containing properties of all variable
     * used by this step.
     */
    public IVariables getVariables() {
        // Like the other collection getters, this returns null when nas is null.
        if (nas != null) {
            return nas.getVariables();
        }
        return null;
    }
    
    /** 
     * Gets an object containing properties of all annotations
     * associated to this step.
     */
    public IAnnotations  getAnnotations() {
        if (nas != null) {
            return nas.getAnnotations();
        }
        return null;
    }
    
    /** 
     * Gets an object that is used for getting the results of this
     * step's last execution.
     */
    public IResult getResult() {
        // A null result means nas is null. It does not mean the step never ran.
        if (nas != null) {
            return nas.getResult();
        }
        return null;
    }
    
    /** 
     * Gets the "Command Line" pertaining to this step.
     */
    public String getCommandLine() {
        if (nas != null) {
            return nas.getCommandLine();
        }
        return "";
    }
    
    /** 
     * Sets the "Command Line" pertaining to this step.
     */
    public void setCommandLine(String value) {
        if (nas != null) {
            nas.setCommandLine(value);
        }
    }
    
    /** 
     * Gets the working directory of this step.
     */
    public String getWorkingDirectory() {
        if (nas != null) {
            return nas.getWorkingDirectory();
        }
        return "";
    }
    
    /** 
     * Sets the working directory of this step.
     */
    public void setWorkingDirectory(String value) {
        if (nas != null) {
            nas.setWorkingDirectory(value);
        }
    }
    
    /** 
     * Gets the window state for this step.
     */
    public int getWindowState() {
        // A -1 window state is the fallback for a missing nas and is passed back unchanged to
        // nothing.
        if (nas != null) {
            return nas.getWindowState();
        }
        return -1;
    }
    
    /** 
     * Sets the window state for this step.
     */
    public void setWindowState(int value) {
        if (nas != null) {
            nas.setWindowState(value);
        }
    }
}
