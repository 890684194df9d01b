package PrivoVia.ec;

/**
  * This class contains the native support code for the JNI wrapper around the
  * Data Junction Engine - Java / C Engine control methods
  */
@SuppressWarnings("UnusedDeclaration")
class NConnectionInfo {
/// Fields
/** The pointer to the native CDJConvertControlImpl */
    private int pDJConvertControl = 0;
/** The pointer to the native CDJSpokeControl */
    private int pDJSpokeControl = 0;
/** Cached reference to options (chained off of this) */
    private IOptions opts = null;

/**
  * @param pControl The pointer to the native CDJConvertControlImpl
  * @param pSpoke The pointer to the native CDJSpokeControl
*/
    NConnectionInfo(int pControl, int pSpoke)
    {
// Set fields
        pDJConvertControl = pControl;
        // Only the convert control is reference-counted. The spoke pointer is stored without a
        // count.
        pDJSpokeControl = pSpoke;

// Increment the reference count
        if (0 != pDJConvertControl)
            IncRefCount(pDJConvertControl);
    }

/**
  * This destructor decrements the reference count
*/
    @Override
    public void finalize()
    {
        // Releases the one count taken in the constructor. Zeroing both pointers afterwards keeps
        // a second finalize() call from decrementing again.
        if (0 != pDJConvertControl)
            DecRefCount(pDJConvertControl);

        pDJConvertControl = 0;
        pDJSpokeControl = 0;
    }

/**
  * @return Browser record name
*/
        native String getBrowserRecordName();
        native void setBrowserRecordName(String s);

/**
  * @return Current file
*/
        native String getBrowserFile();
        native void setBrowserFile(String s);

/**
  * @return Type name
*/
        native String getBrowserTypeName();
        native void setBrowserTypeName(String s);

/**
  * @return QueryStatement
*/
        native String getQueryStatement();
        native void setQueryStatement(String s);

/**
  * The name of the table
  * @return Table
*/
        native String getTable();
        native void setTable(String s);

/**
  * The password
  * @return Password
*/
        native String getPassword();
        native void setPassword(String s);

/**
  * The user id
  * @return User ID
*/
        native String getUserId();
        native void setUserId(String s);

/**
  * @return Server
*/
        native String getServer();
        native void setServer(String s);

/**
  * @return Database
*/
        native String getDatabase();
        native void setDatabase(String s);

/**
  * @return File
*/
        native String getFile();
        native void setFile(String s);

/**
  * @return ConnectionString
*/
        native String getConnectionString();
        native void setConnectionString(String s);

/**
  * @return Extra (text data)
*/
        native String getExtra();
        native void setExtra(String s);

/**
  * @return options interface to this spoke object
*/
        IOptions getOptions()
        {
            // Options need both native pointers. Once finalize() has zeroed them, this returns
            // null even though an Options object may still be cached.
            if ((0 != pDJConvertControl)&&(0 != pDJSpokeControl)) {
                // Built once and reused, so later calls return the same Options instance.
                if (opts == null)
                    opts = new Options(pDJConvertControl, pDJSpokeControl);
                return opts;
            }
            return null;
        }

// Rebuild connection string
        native void BuildConnectionString(String driver, String attributes, String file, String database, String server, String user, String password);

/** @return The internal pointer to the native object  */
        int getCPtr()
        {
            // Returns the spoke pointer, not the convert control that carries the reference count.
            return pDJSpokeControl;
        }

/// JNI Private Methods (Ref counting and that's all) */
    private native int IncRefCount(int pControl);
    private native int DecRefCount(int pControl);
}
