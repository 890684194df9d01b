package PrivoVia.djar;

import java.io.File;

public class DJarFile
{
    /**
     * Error codes carried by DJarException; the Java code here raises only GENERIC.
     */
    public final static int GENERIC = -1;
    public final static int CANTOPEN = 1;
    public final static int NOTZIP = 2;
    public final static int READERR = 3;
    public final static int NOWRITE = 4;
    public final static int CRC = 5;
    public final static int COMPRESS = 6;
    public final static int PASSWORD = 7;
    public final static int CRYPT = 8;
    public final static int SAVE = 9;
    public final static int WRITERR = 10;
    public final static int NEWENTRY = 11;
    public final static int EXTRACT = 12;
    public final static int NOFILE = 13;
    public final static int SIGNATURE = 14;
    public final static int SEAL = 15;
    public final static int SEALED = 16;

    /**
     * Values for addEntry's compression argument.
     */
    public final static int STORED = 0;
    public final static int SHRUNK = 1;
    public final static int REDUCED1 = 2;
    public final static int REDUCED2 = 3;
    public final static int REDUCED3 = 4;
    public final static int REDUCED4 = 5;
    public final static int IMPLODED = 6;
    public final static int TOKENIZED = 7;
    public final static int DEFLATED = 8;
    public final static int ENHDEFLATED = 9;
    public final static int DCLIMPLODED = 10;

    /**
     * Opens a PrivoVia Archive.
     *
     * @param name the path to the PrivoVia Archive.
     *
     * @exception DJarException if the specified PrivoVia Archive
     * 				could not be opened
     * @see PrivoVia.djar.DJarException
     */
    public DJarFile(String name) throws DJarException
    {
        // The handle must be set before buildEntries, because every entry captures it.
        zipfile = findZipFile(name, false);

        buildEntries();

    }

    /**
     * Creates a PrivoVia Archive (if requested and non-existent).
     *
     * @param name the path to the PrivoVia Archive.
     * @param create_if_needed controls whether the Archive should be created if
     * 				it does not exist
     *
     * @exception DJarException if the specified PrivoVia Archive
     * 				could not be opened or created
     * @see PrivoVia.djar.DJarException
     */
    public DJarFile(String name, boolean create_if_needed)
            throws DJarException
    {
        zipfile = findZipFile(name, create_if_needed);

        buildEntries();

    }

    public void close()
    {
        finalize();
    }

    /**
     * Zeroing the handle makes repeated calls harmless; close() goes through here, and size() then
     * reports 0.
     */
    public void finalize()
    {
        if ( 0 != zipfile )
            nRelease(zipfile);

        // Entries and manifests handed out must not reach the released archive.
        for ( int i=0; entries != null && i<entries.length; i++ )
            entries[i].finalize();
        for ( Object m : manifests.keySet() )
            ((DJarManifest)m).finalize();

        zipfile = 0;
    }


    public DJarManifest getManifest()
    {
        if ( 0 != zipfile )
        {
            // Each call builds a new DJarManifest; returns null when closed or when the archive
            // has no manifest.
            if( nHasManifest(zipfile) )
            {
                DJarManifest m = new DJarManifest(zipfile);
                manifests.put(m, null);
                return m;
            }
        }
        return null;
    }

    public int size()
    {
        if(zipfile == 0)
            return 0;
        else
            return nSize(zipfile);
    }


    public DJarEntry getEntry(int idx)
    {
        // Bounded by the live native count, not the array length, so spare slots are never
        // returned.
        if ( idx >= 0 && idx < size() )
            return entries[idx];
        else
            return null;
    }

    /**
     * Linear scan by exact name.
     */
    public DJarEntry getEntry(String name)
    {
        int cnt = size();
        for(int i=0; i<cnt; i++)
        {
            if(name.equals(entries[i].getName()) )
                return entries[i];
        }
        return null;
    }

    
    public boolean getIsSealed()
    {
        return nGetIsSealed(zipfile) != 0;
    }
    


    public void save() throws DJarException
    {
        nSave(zipfile);
    }

    public void sign() throws DJarException
    {
        nSign(zipfile);
    }

    public void seal() throws DJarException
    {
        nSeal(zipfile);
    }

    public DJarEntry addEntry(String name, String file, int compression,
                              String password, boolean recurse)
            throws DJarException
    {
        if ( file == null )
            throw new DJarException(DJarFile.GENERIC, "File name must be provided");

        File ftest = new File(file);
        if ( !ftest.exists() )
            throw new DJarException(DJarFile.GENERIC, "File '" + file + "' does not exist");

        if ( password == null )
            password = "";

        // Replaces any existing entry with the same name; this also rejects a null name.
        removeEntry(name);

        int idx = nAddEntry(zipfile, name, file, compression, password);

        // Grows the array only when the new index falls outside it.
        if(idx >= entries.length)
            buildEntries();

        if ( recurse && ftest.isDirectory() )
        {
            // Re-adding children that already exist shifts positions, so the entry is found again
            // by its stored name.
            String added = entries[idx].getName();
            // list() yields null for a non-directory or on an I/O failure, which the loop guard
            // tolerates.
            String[] flist = ftest.list();
            for ( int i=0; flist != null && i<flist.length; i++ )
            {
                // Child entry names always use '/'; the disk path uses File.separator.
                String nname = name + "/" + flist[i];
                String nfile = file + File.separator + flist[i];
                addEntry(nname, nfile, compression, password, recurse);
            }
            return getEntry(added);
        }

        return entries[idx];
    }

    /**
     * A name absent from the archive is not an error.
     */
    public void removeEntry(String name) throws DJarException {

        if ( name == null )
            throw new DJarException(DJarFile.GENERIC, "Entry name must be provided");

        DJarEntry entry =  getEntry(name);
        if(entry != null) {
            nRemoveEntry(zipfile, name);
        }

        buildEntries();
    }



    //
    // JNI functions
    //

    native int findZipFile(String name, boolean createIfNeeded);
    native void nRelease(int zipfile);
    native int nSize(int zipfile);
    native int nGetIsSealed(int zipfile);
    native void nSave(int zipfile);
    native int nAddEntry(int zipfile, String name, String file, int compression, String password);
    native void nRemoveEntry(int zipfile, String name);
    native void nSign(int zipfile);
    native void nSeal(int zipfile);
    native boolean nHasManifest(int zipfile);

    /**
    * Called whenever elements are added to or removed from
    * the DJAR file. Rebuilds the entry array only when it no longer
    * has room for every entry in the archive.
    */
    private void buildEntries() {
        // The array is kept while it has a free slot; with 10 entries it holds 42 and is rebuilt
        // once the count reaches 42.
        if(entries!= null && entries.length > size())
            return;
        DJarEntry[] old = entries;
        entries = new DJarEntry[size() + 32]; // extra space for future entries
        // Entries already handed out are kept, so close() reaches them.
        for(int i = 0; i < entries.length; i++)
            entries[i] = (old != null && i < old.length) ? old[i] : new DJarEntry(zipfile, i);
    }

    //
    // Store Entries (if needed)
    //

    private DJarEntry[] entries = null;
    private java.util.WeakHashMap manifests = new java.util.WeakHashMap();
    private int entrycount = 0;

    private int zipfile = 0;

    // loads shared library
    static {
            // Must run before any native method in the package is called.
            System.loadLibrary("djutil");
    }
}
