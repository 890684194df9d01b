package PrivoVia.ec;

/**
  * This class contains the native support code for the JNI wrapper around one
  * macro, found by its name
*/
class NMacro {

        native String getValue(String name);

        native boolean setValue(String name, String value);

        native String getDescription(String name);

        native boolean setDescription(String name, String value);

/** @return -1 for an environment macro, 1000 to 4999 for a user macro */
        native int getType(String name);
}
