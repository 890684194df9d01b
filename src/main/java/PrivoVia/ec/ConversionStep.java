package PrivoVia.ec;

/**
* Conversion step of a project.
*/
public class ConversionStep implements IConversionStep {
    
    /**
     * All members forward to ncs. While ncs is null, getters return "", -1, false or null, and
     * setters do nothing.
     */
    private NConversionStep ncs = null;
    
    /**
     * pConversionStep and nStepType are passed unchanged to the native step.
     */
    ConversionStep(int pConversionStep,int nStepType, NProject project) {
        ncs = new NConversionStep(pConversionStep,nStepType, project);
    }
    
    /** 
     * Gets the name of this particular step.
     */
    public String getName() {
        if (ncs != null) {
            return ncs.getName();
        }
        return "";
    }
    
    /** 
     * set the name of this particular step.
     */
    public void setName(String value) throws ECException {
        // An ECException from ncs propagates to the caller. Setters without a throws clause report
        // nothing.
        if (ncs != null) {
            ncs.setName(value);
        }
    }
    
    /** 
     * Gets the type of this particular step.
     */
    public int getType() {
        if (ncs != null) {
            return ncs.getType();
        }
        return -1;
    }
    
    /** 
     * Sets the type of this particular step.
     */
    public void setType(int value) throws ECException {
        if (ncs != null) {
            ncs.setType(value);
        }
    }
    
    /** 
     * Gets the description of this particular step.
     */
    public String getDescription() {
        if (ncs != null) {
            return ncs.getDescription();
        }
        return "";
    }
    
    /** 
     * Sets the description of this particular step.
     */
    public void setDescription(String value) {
        if (ncs != null) {
            ncs.setDescription(value);
        }
    }
    
    /** 
     * Gets the priority of this particular step's execution.
     */
    public int getPriority() {
        if (ncs != null) {
            return ncs.getPriority();
        }
        return -1;
    }
    
    /** 
     * Sets the priority of this particular step's execution.
     */
    public void setPriority(int value) throws ECException {
        if (ncs != null) {
            ncs.setPriority(value);
        }
    }
    
    /** 
     * Gets the "IgnoreErrors" field of this particular step.
     */
    public boolean getIgnoreErrors() {
        if (ncs != null) {
            return ncs.getIgnoreErrors();
        }
        return false;
    }
    
    /** 
     * Sets the "IgnoreErrors" flag of this particular step.
     */
    public void setIgnoreErrors(boolean value) throws ECException {
        if (ncs != null) {
            ncs.setIgnoreErrors(value);
        }
    }
    
    /** 
     * Gets the "Disabled" field of this particular step.
     */
    public boolean getDisabled() {
        if (ncs != null) {
            return ncs.getDisabled();
        }
        return false;
    }
    
    /** 
     * Sets the "disabled" field of this particular step.
     */
    public void setDisabled(boolean value) throws ECException {
        if (ncs != null) {
            ncs.setDisabled(value);
        }
    }
    
    
    /** 
     * Gets an object containing properties of all predecessors
     * of this step.
     */
    public IPredecessors getPredecessors() {
        if (ncs != null) {
            return ncs.getPredecessors();
        }
        return null;
    }
    
    /** 
     * Gets an object containing properties of all variable
     * used by this step.
     */
    public IVariables getVariables() {
        if (ncs != null) {
            return ncs.getVariables();
        }
        return null;
    }
    
    /** 
     * Gets an object containing properties of all annotations
     * associated to this step.
     */
    public IAnnotations  getAnnotations() {
        if (ncs != null) {
            return ncs.getAnnotations();
        }
        return null;
    }
    
    /** 
     * Gets an object that is used for getting the results of this
     * step's last execution.
     */
    public  IResult getResult() {
        if (ncs != null) {
            return ncs.getResult();
        }
        return null;
    }
    
    /** 
     * Gets the Specification File.
     */
    public String getSpecFile() {
        if (ncs != null) {
            return ncs.getSpecFile();
        }
        return "";
    }
    
    /** 
     * Sets the Specification File.
     */
    public void setSpecFile(String value) {
        if (ncs != null) {
            ncs.setSpecFile(value);
        }
    }
    
    /** 
     * Gets the Map File.
     */
    public String getMapFile() {
        if (ncs != null) {
            return ncs.getMapFile();
        }
        return "";
    }
    
    /** 
     * Sets the Map File.
     */
    public void setMapFile(String value) {
        if (ncs != null) {
            ncs.setMapFile(value);
        }
    }
    
    /** 
     * Gets the name of the conversion.
     */
    public String getConversionName() {
        if (ncs != null) {
            return ncs.getConversionName();
        }
        return "";
    }
    
    /** 
     * Sets the name of the conversion.
     */
    public void setConversionName(String value) {
        if (ncs != null) {
            ncs.setConversionName(value);
        }
    }
    
    /** 
     * Gets the resource manager session for this step.
     */
    public IResMgrSession getResMgrSession(int index, int symbolicID) {
        // The pair (index, symbolicID) selects the session, and setResMgrSession takes the same
        // pair. This returns null when ncs is null.
        if (ncs != null) {
            return ncs.getResMgrSession(index,symbolicID);
        }
        return null;
    }
    
    /** 
     * Sets the resource manager session for this step.
     */
    public void setResMgrSession(int index, int symbolicID, IResMgrSession resMgr) throws ECException {
        // resMgr is handed to ncs as given. This wrapper does no null or type checking.
        if (ncs != null) {
            ncs.setResMgrSession(index,symbolicID,resMgr);
        }
    }
    
    /** 
     * Gets whether the filter override is used.
     */
    public boolean getUseFilterOverride(int index, int subIndex) {
        // Here the second key is named subIndex, while the filter and sample members name it
        // symbolicID. Both are passed to ncs unchanged.
        if (ncs != null) {
            return ncs.getUseFilterOverride(index,subIndex);
        }
        return false;
    }
    
    /** 
     * Sets whether the filter override is used.
     */
    public void setUseFilterOverride(int index, int subIndex, boolean value) {
        if (ncs != null) {
            ncs.setUseFilterOverride(index,subIndex,value);
        }
    }
    
    /** 
     * Gets the filter expressions override.
     */
    public IFilterExpressions getFilterOverride(int index, int symbolicID) {
        // Only a getter exists here for the filter override. setUseFilterOverride is the separate
        // switch, and null comes back when ncs is null.
        if (ncs != null) {
            return ncs.getFilterOverride(index,symbolicID);
        }
        return null;
    }
    
    /** 
     * Gets whether the sampling override is used.
     */
    public boolean getUseSampleOverride(int index, int symbolicID) {
        // The flag and the override data are read separately. getSampleOverride returns the data
        // whatever this flag says.
        if (ncs != null) {
            return ncs.getUseSampleOverride(index,symbolicID);
        }
        return false;
    }
    
    
    /** 
     * Sets whether the sampling override is used.
     */
    public void setUseSampleOverride(int index, int symbolicID, boolean value) {
        if (ncs != null) {
            ncs.setUseSampleOverride(index,symbolicID,value);
        }
    }
    
    
    /** 
     * Gets the sampling override information.
     */
    public ISampleInfo getSampleOverride(int index, int symbolicID) {
        // Returns null when ncs is null, so check before reading sample fields.
        if (ncs != null) {
            return ncs.getSampleOverride(index,symbolicID);
        }
        return null;
    }
    
    /** 
     * Gets whether the overrides are exported.
     */
    public boolean getExportOverrides() {
        // A single step-wide flag, unlike the per-index override getters above.
        if (ncs != null) {
            return ncs.getExportOverrides();
        }
        return false;
    }
    
    
    /** 
     * Sets whether the overrides are exported.
     */
    public void setExportOverrides(boolean value) {
        if (ncs != null) {
            ncs.setExportOverrides(value);
        }
    }
    
}
