package PrivoVia.ec;

/**
  * This class contains the native support code for the JNI wrapper around the
  * Data Junction Engine - Java / C Engine control methods
  */
@SuppressWarnings("UnusedDeclaration")
class NConnectionRequirements {
/// Fields
/** The pointer to the native CDJConvertControlImpl */
    private int pDJConvertControl = 0;
/** The pointer to the native CDJSpokeControl */
    private int pDJSpokeControl = 0;

/**
  * @param pControl The pointer to the native CDJConvertControlImpl
  * @param pSpoke The pointer to the native CDJSpokeControl
*/
    NConnectionRequirements(int pControl, int pSpoke)
    {
// Set fields
        pDJConvertControl = pControl;
        // Same pairing as NConnectionInfo: one count on a non-zero convert control, released once
        // in finalize().
        pDJSpokeControl = pSpoke;

// Increment the reference count
        if (0 != pDJConvertControl)
            IncRefCount(pDJConvertControl);
    }

    @Override
    public void finalize()
    {
        // Zeroing the pointers afterwards makes repeated finalize() calls harmless.
        if (0 != pDJConvertControl)
          DecRefCount(pDJConvertControl);
        pDJConvertControl = 0;
        pDJSpokeControl = 0;
    }

/**
  * @return Count of Connection Fields
*/
        native int getCount();

/**
  * @return Is Gray
*/
        native boolean getGray(int index);

/**
  * @return Priority 
*/
        native int getPriority(int index);

/**
  * @return Prompt 
*/
        native String getPrompt(int index);

/**
  * @return Prototype 
*/
        native String getPrototype(int index);

/**
  * @return Is Required
*/
        native boolean getRequired(int index);

/**
  * @return Field
*/
        native int getField(int index);

/**
  * @return Data Type 
*/
        native int getType(int index);

/** @return The internal pointer to the native object  */
        int getCPtr()
        {
            // Returns the spoke pointer. The index-based getters above take the field index as an
            // argument.
            return pDJSpokeControl;
        }

/// JNI Private Methods (Ref counting and that's all) */
    private native int IncRefCount(int pControl);
    private native int DecRefCount(int pControl);
}
