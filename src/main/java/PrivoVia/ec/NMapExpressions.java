/*
 * Holds a control handle and a spoke handle for a list of map expressions addressed by index or by
 * name. The constructor increments the control's reference count when it is nonzero, and finalize
 * releases it once, then zeroes both handles.
 */
package PrivoVia.ec;

class NMapExpressions {

    private int pDJSpokeControl = 0;
    private int pDJConvertControl = 0;

    NMapExpressions(int pDJControl, int pDJSpoke) {
        pDJConvertControl = pDJControl;
        pDJSpokeControl = pDJSpoke;
        if (0 != pDJConvertControl)
            IncRefCount(pDJConvertControl);
    }

    @Override
    public void finalize() {
        if (0 != pDJConvertControl)
            DecRefCount(pDJConvertControl);
        pDJConvertControl = 0;
        pDJSpokeControl = 0;
    }

    native int getCount();

    native String getItem(int index);

    native void setItem(int index, String newVal);

    native String getItemOfName(String name);

    native void setItemOfName(String name, String newVal);

    int getCPtr() {
        return pDJSpokeControl;
    }

    private native int DecRefCount(int pDJSource);

    private native int IncRefCount(int pDJSource);
}
