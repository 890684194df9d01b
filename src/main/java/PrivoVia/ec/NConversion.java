package PrivoVia.ec;

import java.util.Vector;

/**
  * This class contains the native support code for the JNI wrapper around the
  * Data Junction Engine - Java / C Engine Conversion object
  */
@SuppressWarnings("UnusedDeclaration")
class NConversion {

	static {
		NEngine.loadLibrary();
	}
/**
  * The pointer to the regular native convert control 
  */
    private int pDJConvertControl = 0;
/**
  * The pointer to the reject native convert control 
  */
    private int pDJRejectControl = 0;
/**
  * The pointer to the variable interface 
  */
    private int pVariablesInterface = 0;
/**
  * The pointer to the native expression context 
  */
    private int pExpressionContext = 0;
/**
  * Cached global variables 
  */
    private IVariables globalVars = null;
/**
  * The registered conversion listeners 
  */
    private Vector listeners = null;


/** Create a new conversion control 
  */
    NConversion()
    {
// Call native code to create the regular and reject controls
        pDJConvertControl = newCR(true);
        // The flag selects the regular (true) or reject (false) control. deleteCR must be given
        // the same flag for each pointer.
        pDJRejectControl = newCR(false);

// Create an empty vector
        listeners = new Vector();
    }

/** Finished with this object 
  */
    @Override
    public void finalize()
    {
        // Delegates to release(). Because release() zeroes what it frees, an explicit release()
        // followed by finalization frees nothing twice.
        release();
    }

    public void release()
    {
        // The pointer is zeroed after deletion so a second release() skips deleteCR.
        if (0 != pDJConvertControl)
          deleteCR(pDJConvertControl, true);
        pDJConvertControl = 0;

        if (0 != pDJRejectControl)
          deleteCR(pDJRejectControl, false);
        pDJRejectControl = 0;

        // A null listeners vector marks this object as released. From then on, add, remove and all
        // fire methods return early. The lock keeps cloneListeners from seeing it change.
        synchronized(this)
        {
            if (listeners != null)
                listeners.removeAllElements();

            listeners = null;
        }
    }

/** @return The name attribute of the conversion 
  */
        native String getName();

/** @param pSet The name for this conversion 
  */
        native void setName(String pSet);

/** @return The version attribute of the conversion 
  */
        native String getVersion();

/** @param pSet The version information string for this conversion 
  */
        native void setVersion(String pSet);

/** @return The author attribute of the conversion 
  */
        native String getAuthor();

/** @param pSet The author name for this conversion 
  */
        native void setAuthor(String pSet);

/** @return The description attribute of the conversion 
  */
        native String getDescription();

/** @param pSet The descriptive text for this conversion 
  */
        native void setDescription(String pSet);

/** @return The date modified attribute of the conversion 
  */
        native String getDateModified();

/** @param pSet The date modified for this conversion 
  */
        native void setDateModified(String pSet);

/** Load the conversion from a file 
    @throws ECException on error
  */
        native void Load(String pFileName);

/** Load the conversion from a string 
    @throws ECException on error
  */
        native void LoadString(String pText);

/** @throws ECException on error
  */
        native void Save(String pFileName);

/** Run the conversion 
    @throws ECException on error
  */
        native void Run();

/** Abort the conversion 
    @throws ECException on error
  */
        native void Abort();

/** Reset the conversion 
    @throws ECException on error
  */
        native void Reset();


/** Adds a module to the list of external modules 
    @throws ECException on error
  */
        native void AddModule(String module);

/** Removes a module from the list of external modules 
    @throws ECException on error
  */
        native void RemoveModule(int moduleIndex);

/** Clears all modules from the list of external modules 
    @throws ECException on error
  */
        native void ClearModules();

/** Number of Modules 
    @throws ECException on error
  */
        native int getModuleCount();

/** Returns the name of the specified module 
    @throws ECException on error
  */
        native String getModules(int nIndex);

/** Sets the name of the indexed module 
    @throws ECException on error
  */
        native void setModules(int nIndex, String pModule);

/** This collection provides access to the sources in the conversion
  * @return The ISources collection
  */
        ISources getSources()
        {
            // Each call builds a new wrapper over the current control pointer, which is 0 after
            // release(). Only global variables are cached.
            return new Sources(pDJConvertControl);
        }

/** This collection provides access to the targets in the conversion 
  * @return The ITargets collection
  */
        ITargets getTargets()
        {
            return new Targets(pDJConvertControl, pDJRejectControl);
        }

/** The Message Log for this conversion 
  * @return The ILogManager interface
  */
        ILogManager getMessageLog()
        {
            // Each call returns a new LogManager over the regular control, never the reject
            // control.
            return new LogManager(pDJConvertControl, true);
        }

/** The Record Read Count 
    @throws ECException on error
  */
        native int getReadCount();

/** The Record Write Count 
    @throws ECException on error
  */
        native int getWriteCount();

/** The Discard Count 
    @throws ECException on error
  */
        native int getDiscardCount();

/** The Error Count 
    @throws ECException on error
  */
        native int getErrorCount();

/** The Rejection Count 
    @throws ECException on error
  */
        native int getRejectCount();

/** The progress monitoring frequency in records 
    @throws ECException on error
  */
        native int getProgressMonitorFrequency();
        native void setProgressMonitorFrequency(int pFrequency);

/** The truncation handling type 
    @throws ECException on error
  */
        native int getTruncationHandling();
        native void setTruncationHandling(int pHandling);

/** The data overflow handling type 
    @throws ECException on error
  */
        native int getOverflowHandling();
        native void setOverflowHandling(int pHandling);

/** The NULL attribute assignment handling type 
    @throws ECException on error
  */
        native int getNullHandling();
        native void setNullHandling(int pHandling);

/** The automatic mapping method type 
    @throws ECException on error
  */
        native int getAutomaticMappingMethod();
        native void setAutomaticMappingMethod(int pMapping);

/** Adds listener as a ConversionListener to this object to receive conversion event data.
    Does nothing once the object has been released.
    @param listener The Java listener to be notified
  */
    void addConversionListener(IConversionListener listener)
    {
        // Locks the same monitor as cloneListeners, so the null check and the change are atomic
        // against a copy being taken.
        synchronized(this)
        {
            if (listeners == null)
                return;
   
            // Duplicates are not filtered. A listener added twice is notified twice per event.
            listeners.addElement(listener);
        }
    }

/** Removes an existing event notification listener. Does nothing once the object has been released.
    @param listener The Java listener to be removed
  */
    void removeConversionListener(IConversionListener listener)
    {
        synchronized(this)
        {
            if (listeners == null)
                return;

            // removeElement drops only the first matching entry. A listener added twice needs two
            // removals.
            listeners.removeElement(listener);
        }
    }


/** Notifies the listeners of conversion progress.
    @param nReturn The return code
    @param trecs Total records processed
    @param terrs Total errors
*/
    private void fireConversionProgressEvent(int nReturn, int trecs, int terrs)
    {
        // Works on a copy taken under the lock. Listeners can then add or remove listeners during
        // a callback without affecting this pass, and no lock is held while they run.
        Vector targets = cloneListeners();

// Already released
        if (null == targets)
            return;
   
// Walk the list and notify the client.
        for(int i=0; i<targets.size(); ++i)
        {
            IConversionListener listener = (IConversionListener)targets.elementAt(i); // Just for convenience
             // An exception thrown by one listener ends the loop, so later listeners miss this
             // event.
             listener.ConversionProgress(nReturn, trecs, terrs);
        }
    }

/** Notifies the listeners of a conversion error.
    @param error The code of the error
    @param record The record number
    @param message The text of the error message
   */
    private void fireConversionErrorEvent(int error, int record, String message)
    {
        Vector targets = cloneListeners();

// Already released
        if (null == targets)
            return;
   
// Walk the list and notify the client.
        for(int i=0; i<targets.size(); ++i)
        {
            IConversionListener listener = (IConversionListener)targets.elementAt(i); // Just for convenience
            listener.OnConversionError(error, record, message);
        }
    }

/** Notifies the listeners of sort progress.
  * @param nCurrent Current progress value
  * @param nTotal Total progress value
   */
    private void fireSortProgressEvent(int nCurrent, int nTotal)
    {
        Vector targets = cloneListeners();

// Already released
        if (null == targets)
            return;
   
// Walk the list and notify the client.
        for(int i=0; i<targets.size(); ++i)
        {
            IConversionListener listener = (IConversionListener)targets.elementAt(i); // Just for convenience
            listener.SortProgress(nCurrent, nTotal);
        }
    }

/** Notifies the listeners of download progress.
    @param nTransferred The amount transferred
    @param nContentLength The total content length
   */
    private void fireDownloadProgressEvent(int nTransferred, int nContentLength)
    {
        Vector targets = cloneListeners();

// Already released
        if (null == targets)
            return;
   
// Walk the list and notify the client.
        for(int i=0; i<targets.size(); ++i)
        {
            IConversionListener listener = (IConversionListener)targets.elementAt(i); // Just for convenience
            listener.DownloadProgress(nTransferred, nContentLength);
        }
    }

/** Notifies the listeners that the conversion is loading.
    @param text Loading information text
   */
    private void fireConversionLoadingEvent(String text)
    {
        Vector targets = cloneListeners();

// Already released
        if (null == targets)
            return;
   
// Walk the list and notify the client.
        for(int i=0; i<targets.size(); ++i)
        {
            IConversionListener listener = (IConversionListener)targets.elementAt(i); // Just for convenience
            listener.OnConversionLoading(text);
        }
    }

/** Notifies the listeners that the conversion has finished loading
    @param success Whether loading succeeded
   */
    private void fireConversionLoadedEvent(boolean success)
    {
        Vector targets = cloneListeners();

// Already released
        if (null == targets)
            return;
   
// Walk the list and notify the client.
        for(int i=0; i<targets.size(); ++i)
        {
            IConversionListener listener = (IConversionListener)targets.elementAt(i); // Just for convenience
            listener.OnConversionLoaded(success);
        }
    }


/**
  * @return A copy of the listeners vector, taken under the object lock
  */
    private synchronized Vector cloneListeners()
    {
        if(listeners == null)
            return null;

        // Shallow copy: the vector is new, but the listener objects are shared.
        return (Vector)listeners.clone();
}

/// Global Variable Access and Updates
/** The global or "conversion" scoped variables.
  * @return Collection of global variables
*/
    public IVariables getGlobalVariables()
    {
        // Cached after the first success. Both native lookups are lazy, and either returning 0
        // leaves globalVars null so the next call retries.
        if (globalVars != null)
            return globalVars;

        if (pVariablesInterface == 0)
            pVariablesInterface = getVariableInterface(pDJConvertControl);

        if (pExpressionContext == 0)
            pExpressionContext = getExpressionContext(pDJConvertControl);

        if ((pVariablesInterface != 0)&&(pExpressionContext != 0))
            globalVars = new Variables(pVariablesInterface, pExpressionContext);
        return globalVars;
    }

/// Native Conversion specific methods (JNI)
    private native void deleteCR(int pControl, boolean regconv);
    private native int newCR(boolean regconv);
    private native int getVariableInterface(int pControl);
    private native int getExpressionContext(int pControl);

    public int getCPtr()
    {
        // Returns the regular control only. The reject control is reachable only through
        // getTargets.
        return pDJConvertControl;
    }
}
