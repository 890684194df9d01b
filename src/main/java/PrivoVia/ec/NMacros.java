package PrivoVia.ec;

/**
  * This class contains the native support code for the JNI wrapper around the
  * macro collection
*/
class NMacros {

    static {
        NEngine.loadLibrary();
    }

/** @return Every macro name in its $(NAME) form */
        static native String[] getMacroArray();

/** Creates a persistent macro, written to the macro file last loaded */
        static native boolean createMacro(String name);

        static native boolean createInMemoryMacro(String name);

        static native boolean deleteMacro(String name);

        static native String expandMacros(String str);

        static native boolean loadMacroFile(String path, boolean overrideEnvironment);
}
