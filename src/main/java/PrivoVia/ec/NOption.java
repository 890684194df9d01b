/*
 * Wraps one option at a fixed index, backed either by a convert control and spoke handle pair or
 * by an ICOptionsInterface. A nonzero reference handle for the chosen backing is incremented at
 * construction and decremented in finalize. getCPtr and getAllowableValues pick the backing by
 * testing whether the options pointer is nonzero, so the index and handles must stay consistent
 * for the option's lifetime.
 */
package PrivoVia.ec;

class NOption {

    /**
     * Position of this option in its container, passed on to OptionAllowableValues.
     */
    int indexInContainer;

    private int pDJSpokeControl = 0;
    private int pDJConvertControl = 0;

    private ICOptionsInterface COptionsInterface = null;

    private int pOptionsInterface = 0;
    /**
     * Reference-count handle taken from the options interface; it is zero in the control/spoke
     * form.
     */
    private int pRefCount = 0;

    NOption(int pDJControl, int pDJSpoke, int index) {
        pDJConvertControl = pDJControl;
        pDJSpokeControl = pDJSpoke;
        indexInContainer = index;
        if (0 != pDJConvertControl) {
            IncRefCount(pDJConvertControl);
        }
    }

    NOption(ICOptionsInterface aOptionsInterface, int index) {
        pDJConvertControl = 0;
        pDJSpokeControl = 0;
        COptionsInterface = aOptionsInterface;
        pOptionsInterface = COptionsInterface.getCOptionsPtr();
        indexInContainer = index;
        pRefCount = COptionsInterface.getCRefCountPtr();
        if (null != COptionsInterface && 0 != pRefCount)
            IncRefCount(pRefCount);
    }

    @Override
    public void finalize() {
        // The control form is checked first, and the interface form's count is released only when
        // no control handle was set, mirroring the constructor that raised it.
        if (0 != pDJConvertControl) {
            DecRefCount(pDJConvertControl);
        }
        else if (null != COptionsInterface && 0 != pRefCount) {
            DecRefCount(pRefCount);
        }
        pDJConvertControl = 0;
        pDJSpokeControl = 0;
        pOptionsInterface = 0;
        pRefCount = 0;
    }

    native String getName(int index);

    native String getValue(int index);

    native void setValue(int index, String newVal);

    native String getDefaultValue(int index);

    native String getMaxValue(int index);

    native String getMinValue(int index);

    native String getAlias(int index);

    native String getDescription(int index);

    native int getType(int index);

    native int getDatatype(int index);

    native int getFlags(int index);

    native boolean getSavable(int index);

    native boolean getSettable(int index);

    native boolean getVisible(int index);

    /**
     * Passes the same backing and index on, so the allowable values refer to this option.
     */
    IOptionAllowableValues getAllowableValues() {
        if (0 != pOptionsInterface) {
            return new OptionAllowableValues(
                    COptionsInterface, indexInContainer);
        }
        return new OptionAllowableValues(
                pDJConvertControl, pDJSpokeControl, indexInContainer);
    }

    int getCPtr() {
        if (0 != pOptionsInterface) {
            return pOptionsInterface;
        }
        // else
        return pDJSpokeControl;
    }

    public int getCOptionsPtr() {
        return pOptionsInterface;
    }

    public int getCRefCountPtr() {
        return pRefCount;
    }

    int hasOptionsInterface() {
        return pOptionsInterface;
    }

    private native int DecRefCount(int pDJSource);

    private native int IncRefCount(int pDJSource);

}
