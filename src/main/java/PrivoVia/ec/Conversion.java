package PrivoVia.ec;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

/**
 * This class is the toplevel object for doing a conversion, that is a Project.
 */
public class Conversion implements IConversion
{
    /** 
     * Creates a new instance of Conversion 
     */
    public Conversion() throws ECException {
        // The native object is created eagerly here. createNConversion rebuilds it later after
        // release or Reset.
        cvsn = new NConversion();
    }
    
    /** 
     * Removes any owned objects
     */
    protected void finalize() 
    {
        // Frees the native conversion even if the caller never called release. release nulls cvsn,
        // so running both does not free it twice.
        release();
    }
    
    
    /**
     * After release, any member that calls createNConversion builds a fresh NConversion. Settings
     * made before release do not carry over.
     */
    public void release() 
    {
        if (null != cvsn) {
            cvsn.finalize();
        }
        cvsn = null;
    }
    
    /**
     * Gets the "Author" property for this conversion.
     */
    public String getAuthor() 
    {
        createNConversion();
        if (cvsn != null) {
            return cvsn.getAuthor();
        }
        return "";
    }
    
    /**
     * Sets the "Author" property for this conversion.
     */
    public void setAuthor(String value) 
    {
        createNConversion();
        if (cvsn != null) {
            cvsn.setAuthor(value);
        }
    }
    
    /**
     * Gets the automatic mapping method set for "Automatic Mappings".
     */
    public int getAutomaticMappingMethod() 
    {
        createNConversion();
        if (cvsn != null) {
            return cvsn.getAutomaticMappingMethod();
        }
        return -1;
    }
    
    /**
     * Sets the automatic mapping method set for "Automatic Mappings".
     */
    public void setAutomaticMappingMethod(int value) 
    {
        createNConversion();
        if (cvsn != null) {
            cvsn.setAutomaticMappingMethod(value);
        }
    }
    
    /**
     * Gets the date on which the saved conversion has been last modified.
     */
    public String getDateModified() 
    {
        createNConversion();
        if (cvsn != null) {
            return cvsn.getDateModified();
        }
        return "";
    }
    
    /**
     * Sets the date on which the saved conversion has been last modified;
     * an empty value stands for the current date.
     */
    public void setDateModified(String value) 
    {
        createNConversion();
        if (cvsn != null) {
            // A null or empty value stores the current time in Date.toString() form (day, month,
            // day-of-month, time, zone, year).
            String fixedValue = "";
            if (value == null || value.length() == 0) {
                Date today = new Date();
                fixedValue = today.toString();
            } else {
                // Input must match the default-locale, default-style date-time format. A parsed
                // value is normalised to the same Date.toString() form.
                DateFormat df = DateFormat.getDateTimeInstance();
                Date dateVal;
                try {
                    dateVal = df.parse(value);
                    fixedValue = dateVal.toString();
                } catch (ParseException e) {
                    // Input in another form, such as the Date.toString() form that
                    // getDateModified returns, is stored as given.
                    fixedValue = value;
                }
            }
            cvsn.setDateModified(fixedValue);
        }
    }
    
    /**
     * Gets whatever the user typed into the description field of the 
     * Conversion Properties dialog.
     */
    public String getDescription() 
    {
        createNConversion();
        if (cvsn != null) {
            return cvsn.getDescription();
        }
        return "";
    }
    
    /**
     * Sets whatever the user typed into the description field of the 
     * Conversion Properties dialog.
     */
    public void setDescription(String value) 
    {
        createNConversion();
        if (cvsn != null) {
            cvsn.setDescription(value);
        }
    }
    
    /**
     * Gets a "Message Log" object associated with this conversion.
     */
    public ILogManager getMessageLog() 
    {
        createNConversion();
        if (cvsn != null) {
            return cvsn.getMessageLog();
        }
        return null;
    }
    
    /**
     * Gets the "Title" property for this conversion.
     */
    public String getName() 
    {
        createNConversion();
        if (cvsn != null) {
            return cvsn.getName();
        }
        return "";
    }
    
    /**
     * Sets the "Title" property for this conversion.
     */
    public void setName(String value) 
    {
        createNConversion();
        if (cvsn != null) {
            cvsn.setName(value);
        }
    }
    
    /**
     * Gets the number of records that were placed 
     * into the data errors file due to errors emitted by a conversion module 
     * associated with one or more targets.
     */
    public int getErrorCount() 
    {
        createNConversion();
        if (cvsn != null) {
            return cvsn.getErrorCount();
        }
        return -1;
    }
    
    /**
     * Gets the number of records that were discarded 
     * by conversion modules associated with one or more targets.
     */
    public int getDiscardCount() 
    {
        createNConversion();
        if (cvsn != null) {
            return cvsn.getDiscardCount();
        }
        return -1;
    }

    /**
     * Gets the name of modules needed in the conversion.
     */
    public String getModules(int index) 
    {
        createNConversion();
        if (cvsn != null) {
            return cvsn.getModules(index);
        }
        return "";
    }

    /**
     * Set the name of modules needed in the conversion.
     */
    public void setModules(int index, String value) throws ECException 
    {
        createNConversion();
        if (cvsn != null) {
            cvsn.setModules(index, value);
        }
    }
    
    /**
     * Gets the number of modules needed 
     * to process this conversion.
     */
    public int getModuleCount() 
    {
        createNConversion();
        if (cvsn != null) {
            return cvsn.getModuleCount();
        }
        return -1;
    }
    
    /**
     * Gets the method for handling overflow conditions in which a 
     * calculation result exceeds the limit for a numeric field.
     */
    public int getOverflowHandling() 
    {
        createNConversion();
        if (cvsn != null) {
            return cvsn.getOverflowHandling();
        }
        return -1;
    }
    
    /**
     * Sets the method for handling overflow conditions in which a 
     * calculation result exceeds the limit for a numeric field.
     */
    public void setOverflowHandling(int method) 
    {
        createNConversion();
        if (cvsn != null) {
            cvsn.setOverflowHandling(method);
        }
    }
    
    /**
     * Gets the number of records to be sent 
     * to the monitor during conversion.
     */
    public int getProgressMonitorFrequency() 
    {
        createNConversion();
        if (cvsn != null) {
            return cvsn.getProgressMonitorFrequency();
        }
        return -1;
    }
    
    /**
     * Sets the number of records to be sent 
     * to the monitor during conversion.
     */
    public void setProgressMonitorFrequency(int value) 
    {
        createNConversion();
        if (cvsn != null) {
            cvsn.setProgressMonitorFrequency(value);
        }
    }
    
    /**
     * Gets the number of records 
     * successfully read by conversion modules from one or more sources.
     */
    public int getReadCount() 
    {
        createNConversion();
        if (cvsn != null) {
            return cvsn.getReadCount();
        }
        return -1;
    }
    
    /**
     * Gets the number of records
     * immediately rejected by a conversion module due to an inability 
     * to store the records properly at the target.
     */
    public int getRejectCount() 
    {
        createNConversion();
        if (cvsn != null) {
            return cvsn.getRejectCount();
        }
        return -1;
    }
    
    /**
     * Gets an object that identifies all sources used in this Conversion.
     */
    public ISources getSources() 
    {
        createNConversion();
        if (cvsn != null) {
            return cvsn.getSources();
        }
        return null;
    }
    
    /**
     * Gets an object that identifies all targets used in this Conversion.
     */
    public ITargets getTargets() 
    {
        createNConversion();
        if (cvsn != null) {
            return cvsn.getTargets();
        }
        return null;
    }
    
    /**
     * Gets an indication of how truncation errors will be handled
     * during the data conversion. 
     */
    public int getTruncationHandling() 
    {
        createNConversion();
        if (cvsn != null) {
            return cvsn.getTruncationHandling();
        }
        return -1;
    }
    
    /**
     * Sets how truncation errors will be handled 
     * during the data conversion. 
     */
    public void setTruncationHandling(int method) 
    {
        createNConversion();
        if (cvsn != null) {
            cvsn.setTruncationHandling(method);
        }
    }
    
    /**
     * Gets the project version.
     */
    public String getVersion() 
    {
        createNConversion();
        if (cvsn != null) {
            return cvsn.getVersion();
        }
        return "";
    }
    
    /**
     * Set the project version.
     */
    public void setVersion(String value) 
    {
        createNConversion();
        if (cvsn != null) {
            cvsn.setVersion(value);
        }
    }
    
    /**
     * Gets the number of records 
     * successfully written by conversion modules to one or more
     * targets.
     */
    public int getWriteCount() 
    {
        createNConversion();
        if (cvsn != null) {
            return cvsn.getWriteCount();
        }
        return -1;
    }
    
    /**
     * Aborts the current conversion request.
     */
    public void Abort() 
    {
        createNConversion();
        if (cvsn != null) {
            cvsn.Abort();
        }
    }
    
    /**
     * Associates another conversion module to this conversion.
     */
    public void AddModule(String module) throws ECException 
    {
        createNConversion();
        if (cvsn != null) {
            cvsn.AddModule(module);
        }
    }
    
    /**
     * Dissociates all conversion modules from this conversion.
     */
    public void ClearModules() throws ECException 
    {
        createNConversion();
        if (cvsn != null) {
            cvsn.ClearModules();
        }
    }
    
    /**
     * Loads the starting state of the conversion from a saved file.
     */
    public void Load(String fileSpec) throws ECException 
    {
        createNConversion();
        if (cvsn != null) {
            // Loads go through a static synchronized method, so only one Load runs at a time
            // across all Conversion instances in the JVM. LoadString does not use this lock.
            SyncLoad(cvsn, fileSpec);
        }
    }

    /**
     * Loads the starting state of the conversion from a string.
     */
    public void LoadString(String text) throws ECException 
    {
        createNConversion();
        if (cvsn != null) {
            cvsn.LoadString(text);
        }
    }
    
    
    /**
     * Dissociates a conversion module from this conversion.
     */
    public void RemoveModule(int index) throws ECException 
    {
        createNConversion();
        if (cvsn != null) {
            cvsn.RemoveModule(index);
        }
    }
    
    /**
     * Executes the current conversion.
     */
    public void Run() throws ECException 
    {
        createNConversion();
        if (cvsn != null) {
            cvsn.Run();
        }
    }
    
    /**
     * Resets the conversion and releases the native object.
     */
    public void Reset() 
    {
        // Does nothing if already released. Otherwise it resets and then frees the native object,
        // so the next call starts from a new NConversion.
        if (cvsn != null) {
            cvsn.Reset();
            release();
        }
    }
    
    /**
     * Gets an indication of how null values will be handled 
     * during the data conversion. 
     */
    public int getNullHandling() 
    {
        createNConversion();
        if (cvsn != null) {
            return cvsn.getNullHandling();
        }
        return -1;
    }
    
    /**
     * Sets an indication of how null values will be handled 
     * during the data conversion. 
     */
    public void setNullHandling(int method) 
    {
        createNConversion();
        if (cvsn != null) {
            cvsn.setNullHandling(method);
        }
    }
    
    /**
     * Saves the starting state of the conversion 
     * to a known file path.
     */
    public void Save(String filePath) throws ECException 
    {
        createNConversion();
        // Stamps the current time as the modification date before every save, overwriting any
        // value set earlier with setDateModified.
        setDateModified(null);
        if (cvsn != null) {
            cvsn.Save(filePath);
        }
    }
    
    /**
     * Adds delegate that will receive notifications corresponding
     * to any changes to the conversion.
     */
    public void addConversionListener(IConversionListener listener) 
    {
        createNConversion();
        if (cvsn != null) {
            cvsn.addConversionListener(listener);
        }
    }
    
    /**
     * Removes delegate that will receive notifications corresponding
     * to any changes to the conversion.
     */
    public void removeConversionListener(IConversionListener listener)
    {
        createNConversion();
        if (cvsn != null) {
            cvsn.removeConversionListener(listener);
        }
    }
    
    /**
     * Gets the native pointer of this conversion.
     */
    public int getCPtr() {
        // Like the other members, this recreates the native object after release or Reset.
        createNConversion();
        return cvsn.getCPtr();
    }
    
    /**
     * Gets the global variables of this conversion.
     */
    public IVariables getGlobalVariables() 
    {
        createNConversion();
        if (cvsn != null) {
            return cvsn.getGlobalVariables();
        }
        return null;
    }
    
    /**
     * Creates a transaction for this conversion.
     */
    public  ITransaction getTransaction() throws ECException 
    {
        // The transaction gets this wrapper, not cvsn, and no native object is created here.
        return new Transaction(this);
    }

    /**
     * Locks on the Conversion class, not on the instance, which is what serializes Load across
     * instances.
     */
    private static synchronized void SyncLoad (NConversion conv, String fileSpec) {
    	conv.Load(fileSpec);
    }
    
    
    /**
     * Lazily recreates the native conversion after release or Reset. It is a no-op while cvsn
     * exists.
     */
    private void createNConversion() 
    {
        if (cvsn != null) {
            return;
        }
        cvsn = new NConversion();
    }
    private NConversion cvsn = null;
    
}
