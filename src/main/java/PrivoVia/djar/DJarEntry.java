/*
 * Represents one archive entry by the native archive handle and the entry's position, answering
 * each query through native code. Once finalize zeroes the handle, the getters return null, 0 or
 * false instead of calling native code. getInputStream sets up a native read with the password;
 * the returned stream then fetches bytes one at a time by a running offset.
 */
package PrivoVia.djar;

import java.io.InputStream;

public class DJarEntry {

    protected DJarEntry(int zip, int idx)  {
        zipfile= zip;
        index = idx;
    }

    /**
     * Only the handle is cleared; DJarFile.finalize calls this after releasing the archive, so
     * getters stop reaching native code.
     */
    public void finalize() {
        zipfile = 0;
    }

    public String getName() {
        if ( 0 != zipfile )
            return nGetName(zipfile, index);
        return null;
    }

    public String getDate() {
        if ( 0 != zipfile )
            return nGetDate(zipfile, index);
        return null;
    }

    public String getMethod() {
        if ( 0 != zipfile )
            return nGetMethod(zipfile, index);
        return null;
    }

    public int getSize() {
        if ( 0 != zipfile )
            return nGetSize(zipfile, index);
        return 0;
    }

    public int getLength() {
        if ( 0 != zipfile )
            return nGetLength(zipfile, index);
        return 0;
    }

    public boolean getIsDirectory() {
        if ( 0 != zipfile )
            return nGetIsDirectory(zipfile,index) != 0;

        return false;
    }

    public InputStream getInputStream(String passwd) throws DJarException {
        if (passwd == null)
            passwd = "";

        return new DJarInputStream(passwd);
    }

    public void extract(String passwd, String root) throws DJarException {
        if ( passwd == null ) passwd = "";
        if ( root == null ) root = "";
        nExtract(zipfile, index, root, passwd);
    }

    public int verifySignature(boolean ignore_cert) throws DJarException {

        // If this is the manifest then skip it
        
        if ( getIsDirectory() )
            return -1;

        // Names starting with META-INF, such as META-INF/MANIFEST.MF, return -1 without
        // verification, as directories do just above.
        if ( getName().indexOf("META-INF") == 0 )
            return -1;

        // ignore_cert true sends 0 to native code, false sends 1.
        int check = (ignore_cert) ? 0 : 1;
        return nVerifySignature(zipfile, index, check);
    }

    //
    // JNI functions
    //

    native void nAddRef(int zipfile);
    native void nRelease(int zipfile);
    native String nGetName(int zipfile, int index);
    native String nGetDate(int zipfile, int index);
    native String nGetMethod(int zipfile, int index);
    native int nGetSize(int zipfile, int index);
    native int nGetLength(int zipfile, int index);
    native int nGetByte(int zipfile, int index, int offset);
    native void nSetupRead(int zipfile, int index, String password);
    native void nExtract(int zipfile, int index, String root, String passwd);
    native int nGetIsDirectory(int zipfile, int index);
    native int nVerifySignature(int zipfile, int index, int check);


    //
    // Custom Stream representing DJar Entry
    //

    private class DJarInputStream extends InputStream {

        public DJarInputStream(String password) throws DJarException {
            // Native read setup runs once here, before the first read.
            nSetupRead(zipfile, index, password);
        }

        public int read() {
            // offset starts at 0 and grows by one per call, so successive reads walk the entry;
            // the native result is returned unchanged.
            return nGetByte(zipfile, index, offset++);
        }

        private int offset = 0;
    };


    private int zipfile = 0;
    private int index = -1;
}
