package PrivoVia.ec;

/**
  * This class contains the native support code for the JNI wrapper around the
  * Java / C Engine Engine Methods
  * 
*/
@SuppressWarnings("UnusedDeclaration")
class NEngine {
/// Sun JDK flag
    private boolean sunjdk = true;

    static {
        // Runs once, at class initialization, before any native method on NEngine can be called.
        loadLibrary();
    }

/**
  * Loads the engine library; every class through which a caller first reaches native code
  * calls this from its static initializer.
*/
    static void loadLibrary() {
        try {
            System.loadLibrary("djecjni");
        }
        catch (java.lang.UnsatisfiedLinkError e) {
            // Retries with the platform-mapped file name in the working folder. A second failure
            // propagates the UnsatisfiedLinkError out of class initialization, and NEngine then
            // cannot be used.
            System.load(new java.io.File(System.mapLibraryName("djecjni")).getAbsolutePath());
        }
    }

/**
  * @return The initialization file
*/
        native String getInitializationFile();

/**
  * @param s The initialization file
*/
        native void setInitializationFile(String s);

/** 
  * @return Count of supported source spokes (formats)
  * @throws ECException on error.
*/
        native int getSourceSpokeTypeCount();

/** 
  * @return Count of supported target spokes (formats)
  * @throws ECException on error.
*/
        native int getTargetSpokeTypeCount();

/** 
  * @param nIndex index into the source spoke types
  * @return The name of the indexed source spoke type
  * @throws ECException on error.
*/
        native String getSourceSpokeTypeNames(int nIndex);

/** 
  * @param nIndex index into the target spoke types
  * @return The name of the indexed target spoke type
  * @throws ECException on error.
*/
        native String getTargetSpokeTypeNames(int nIndex);

}
