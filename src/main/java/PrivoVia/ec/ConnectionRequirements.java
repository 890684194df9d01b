package PrivoVia.ec;

public class ConnectionRequirements implements IConnectionRequirements {
    
    /**
     * Each indexed getter forwards to crs with the caller's index unchanged.
     */
    private NConnectionRequirements crs = null;
    /** Creates a new instance of ConnectionRequirements */
    ConnectionRequirements(int pControl ,int pSpoke) {
        crs = new NConnectionRequirements(pControl,pSpoke);
    }
    
    public void finalize() {
        // Same release pattern as ConnectionInfo: crs is cleared so the native object is freed
        // once.
        if (null != crs) {
            crs.finalize();
        }
        crs = null;
    }
    
    public void release() {
        finalize();
    }
    
    /**
     * Gets the number of documented connection parameters 
     * for the ENGINE connection identified by the selected connection type.
     */
    public int getCount() {
        // -1 rather than 0 marks a released object. A loop such as i < getCount() then runs zero
        // times.
        if (null != crs) {
            return crs.getCount();
        }
        return -1;
    }
    
    /**
     * Returns true if the connection option is not relevant for the selected connection type.
     */
    public boolean getGray(int index) {
        // After release every option reads as not gray and not required, with priority, field and
        // type -1.
        if (crs != null) {
            return crs.getGray(index);
        }
        return false;
    }
    
    /**
     * Returns the priority of the connection option.
     */
    public int getPriority(int index) {
        if (crs != null) {
            return crs.getPriority(index);
        }
        return -1;
    }
    
    /**
     * Returns the name of the requested connection option.
     */
    public String getPrompt(int index) {
        if (crs != null) {
            return crs.getPrompt(index);
        }
        return "";
    }
    
    /**
     *Returns the prototype value for the requested connection option.
     */
    public String getPrototype(int index) {
        if (crs != null) {
            return crs.getPrototype(index);
        }
        return "";
    }
    
    /**
     *Returns true if the connection option is required for the selected connection type.
     */
    public boolean getRequired(int index) {
        if (crs != null) {
            return crs.getRequired(index);
        }
        return false;
    }
    
    /**
     *Returns the selected connection option definition identifier.
     */
    public int getField(int index) {
        if (crs != null) {
            return crs.getField(index);
        }
        return -1;
    }
    
    /**
     *Returns the connection option data type.
     */
    public int getType(int index) {
        if (crs != null) {
            return crs.getType(index);
        }
        return -1;
    }
}
