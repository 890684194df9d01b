/*
 * Reads the allowable values of one option through native calls keyed by option index and value
 * index. Like NOption, it is backed either by a control and spoke pair or by an
 * ICOptionsInterface. The constructor raises the matching reference count and finalize lowers it.
 * getCPtr returns the options pointer when it is set, otherwise the spoke handle.
 */
package PrivoVia.ec;

class NOptionAllowableValues {

    private int pDJSpokeControl = 0;
    private int pDJConvertControl = 0;

    private ICOptionsInterface COptionsInterface = null;

    private int pOptionsInterface = 0;

    // index of the option whose allowable values are read
    int iOptionInOptions;

    NOptionAllowableValues(int pDJControl, int pDJSpoke, int iOptionInSpoke) {
        pDJConvertControl = pDJControl;
        pDJSpokeControl = pDJSpoke;
        iOptionInOptions = iOptionInSpoke;
        if (0 != pDJConvertControl){
            IncRefCount(pDJConvertControl);
        }
    }

    NOptionAllowableValues(ICOptionsInterface aOptionsInterface, int index) {
        pDJConvertControl = 0;
        pDJSpokeControl = 0;
        COptionsInterface = aOptionsInterface;
        pOptionsInterface = COptionsInterface.getCOptionsPtr();
        iOptionInOptions = index;
        // In the interface form the count handle is read from the interface each time rather than
        // stored, so the interface must return the same handle again in finalize.
        if (null != COptionsInterface)
            IncRefCount(COptionsInterface.getCRefCountPtr());
    }

    @Override
    public void finalize() {
        if (0 != pDJConvertControl)
            DecRefCount(pDJConvertControl);
        else if (null != COptionsInterface) {
            DecRefCount(COptionsInterface.getCRefCountPtr());
        }
        pDJConvertControl = 0;
        pDJSpokeControl = 0;
        pOptionsInterface = 0;
    }

    native int getCount(int iOption);

    native String getName(int iOption, int iValue);

    native String getValue(int iOption, int iValue);

    native String getDescription(int iOption, int iValue);

    int getCPtr() {
        if (0 != pOptionsInterface) {
            return pOptionsInterface;
        }
        // else
        return pDJSpokeControl;
    }

    /**
     * Delegates to the interface, so it is usable only in the interface form.
     */
    public int getCOptionsPtr() {
        return (COptionsInterface.getCOptionsPtr());
    }

    public int getCRefCountPtr() {
        return (COptionsInterface.getCRefCountPtr());
    }

    int hasOptionsInterface() {
        return pOptionsInterface;
    }

    private native int DecRefCount(int pDJSource);

    private native int IncRefCount(int pDJSource);

}
