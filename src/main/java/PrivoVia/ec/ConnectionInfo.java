package PrivoVia.ec;

/**
 * Wraps an NConnectionInfo built from pControl and pSpoke, and every accessor forwards to ci.
 * After release, getters return "" (null for getOptions) and setters are ignored without error.
 */
public class ConnectionInfo implements IConnectionInfo {
    
    private NConnectionInfo ci = null;
    
    /**
     * pControl and pSpoke go unchanged to the native object. This wrapper holds no copy of
     * the connection fields.
     */
    ConnectionInfo(int pControl, int pSpoke) {
        ci = new NConnectionInfo(pControl, pSpoke);
    }
    
    /**
     * Frees the native object and then clears ci. A second call, or the collector calling finalize
     * after release, therefore finds ci null and does not free it twice.
     */
    public void finalize() {
        if (null != ci) {
            ci.finalize();
        }
        ci = null;
    }
    
    /**
     * Lets callers free the native object at once instead of waiting for garbage collection. The
     * wrapper stays callable afterwards but only returns defaults.
     */
    public void release() {
        finalize();
    }
    
    /**
     * Returns the ENGINE native connection string.
     */
    public String getConnectionString() {
        // An empty string comes back both after release and when no connection string is set.
        if (ci != null) {
            return ci.getConnectionString();
        }
        return "";
    }
    
    /**
     * Sets the ENGINE native connection string.
     */
    public void setConnectionString(String value) throws ECException {
        // An ECException from ci propagates, but once ci is cleared the value is dropped silently.
        if (ci != null) {
            ci.setConnectionString(value);
        }
    }
    
    /**
     * Returns the data source name (filespec or DSN) associated with this connection.
     */
    public String getFile() {
        if (ci != null) {
            return ci.getFile();
        }
        return "";
    }
    
    /**
     * Sets the data source name (filespec or DSN) associated with this connection.
     */
    public void setFile(String value) throws ECException {
        if (ci != null) {
            ci.setFile(value);
        }
    }
    
    /**
     * Returns the database name associated with this connection.
     */
    public String getDatabase() {
        if (ci != null) {
            return ci.getDatabase();
        }
        return "";
    }
    
    /**
     * Sets the database name associated with this connection.
     */
    public void setDatabase(String value) throws ECException {
        if (ci != null) {
            ci.setDatabase(value);
        }
    }
    
    
    /**
     * Returns the server name associated with this connection.
     */
    public String getServer() {
        if (ci != null) {
            return ci.getServer();
        }
        return "";
    }
    
    
    /**
     * Sets the server name associated with this connection.
     */
    public void setServer(String value) throws ECException {
        if (ci != null) {
            ci.setServer(value);
        }
    }
    
    /**
     * Returns the user name associated with this connection.
     */
    public String getUserId() {
        if (ci != null) {
            return ci.getUserId();
        }
        return "";
    }
    
    
    /**
     * Sets the user name associated with this connection.
     */
    public void setUserId(String value) throws ECException {
        if (ci != null) {
            ci.setUserId(value);
        }
    }
    
    
    /**
     * Returns the password associated with this connection.
     */
    public String getPassword() {
        if (ci != null) {
            return ci.getPassword();
        }
        return "";
    }
    
    /**
     * Sets the password associated with this connection.
     */
    public void setPassword(String value) throws ECException {
        if (ci != null) {
            ci.setPassword(value);
        }
    }
    
    /**
     * Returns the name of a database component (table, view, or synonym) associated with this connection.
     */
    public String getTable() {
        if (ci != null) {
            return ci.getTable();
        }
        return "";
    }
    
    /**
     * Sets database component (table, view, or synonym) associated with this connection.
     */
    public void setTable(String value) throws ECException {
        if (ci != null) {
            ci.setTable(value);
        }
    }
    
    /**
     * Return the query statement used to retrieve records using this connection.
     */
    public String getQueryStatement() {
        if (ci != null) {
            return ci.getQueryStatement();
        }
        return "";
    }
    
    /**
     * Sets the query statement used to retrieve records using this connection.
     */
    public void setQueryStatement(String value) throws ECException {
        if (ci != null) {
            ci.setQueryStatement(value);
        }
    }
    
    /**
     * Gets the name of the browser type associated with this connection.
     */
    public String getBrowserTypeName() {
        if (ci != null) {
            return ci.getBrowserTypeName();
        }
        return "";
    }
    
    /**
     * Sets the name of the browser type associated with this connection.
     */
    public void setBrowserTypeName(String value) throws ECException {
        if (ci != null) {
            ci.setBrowserTypeName(value);
        }
    }
    
    /**
     * Gets the name of physical file associated with this connection.
     */
    public String getBrowserFile() {
        if (ci != null) {
            return ci.getBrowserFile();
        }
        return "";
    }
    
    /**
     * Sets the name of physical file associated with this connection.
     */
    public void setBrowserFile(String value) throws ECException {
        if (ci != null) {
            ci.setBrowserFile(value);
        }
    }
    
    /**
     * Gets the name of data structure associated with this connection.
     */
    public String getBrowserRecordName() {
        if (ci != null) {
            return ci.getBrowserRecordName();
        }
        return "";
    }
    
    /** 
     * Sets the name of data structure associated with this connection.
     */
    public void setBrowserRecordName(String value) throws ECException {
        if (ci != null) {
            ci.setBrowserRecordName(value);
        }
    }
    
    /**
     * Gets the extra information as required by this connection.
     */
    public String getExtra() {
        if (ci != null) {
            return ci.getExtra();
        }
        return "";
    }
    
    /**
     * Sets the extra information as required by this connection.
     */
    public void setExtra(String value) throws ECException {
        if (ci != null) {
            ci.setExtra(value);
        }
    }
    
    /**
     * Gets an object consisting of miscellaneous execution options.
     */
    public IOptions getOptions() {
        // Returns null once released, so callers must check before reading options.
        if (ci != null) {
            return ci.getOptions();
        }
        return null;
    }
    
    /** 
     * Build a ENGINE connection string from multiple parts.
     */
    public void BuildConnectionString(String driver,
    String attributes,
    String file,
    String database,
    String server,
    String user,
    String password) throws ECException {
        // The parts are handed to ci in exactly this order: driver, attributes, file, database,
        // server, user, password. Swapping same-typed String arguments at a call site compiles but
        // mismatches the parts.
        if (ci != null) {
            ci.BuildConnectionString(driver,attributes,file,database,server,user,password);
        }
    }
    
}
