/*
 * Presents an option collection and lazily creates one Option wrapper per index, caching it in a
 * Hashtable keyed by the index as a string. The backing is either a control and spoke pair or an
 * ICOptionsInterface. The reference count is raised at construction and lowered in finalize.
 */
package PrivoVia.ec;

import java.util.Hashtable;

class NOptions {

    private int pDJSpokeControl = 0;
    private int pDJConvertControl = 0;
    private ICOptionsInterface COptionsInterface = null;

    private int pOptionsInterface = 0;

    private Hashtable ht = new Hashtable();

    NOptions(int pDJControl, int pDJSpoke) {
        pDJConvertControl = pDJControl;
        pDJSpokeControl = pDJSpoke;
        if (0 != pDJConvertControl)
            IncRefCount(pDJConvertControl);
    }

    NOptions(ICOptionsInterface aOptionsInterface) {
        COptionsInterface = aOptionsInterface;
        pOptionsInterface = COptionsInterface.getCOptionsPtr();
        pDJConvertControl = 0;
        pDJSpokeControl = 0;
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

    native int getCount();

    IOption getItem(int index) {
        // Indexes outside 0 to getCount()-1 return null; for example, index 3 with a count of 3
        // returns null.
        if (index >= 0 && index < getCount()) {

            // options are cached by index
            IOption value = (IOption) ht.get(Integer.toString(index));
            if (null != value)
                return value;

            Option option = null;

            // A zero options pointer selects the control/spoke form, so the Option shares this
            // collection's backing.
            if (0 == pOptionsInterface)
                option = new Option(pDJConvertControl, pDJSpokeControl, index);
            else
                option = new Option(COptionsInterface, index);

            if (null == option)
                return null;

            // Because of this cache, repeated calls for the same index return the same object, and
            // nothing here ever removes entries.
            ht.put(Integer.toString(index), option);
            return option;
        }
        return null;
    }

    int getCPtr() {
        if (0 != pOptionsInterface) {
            return pOptionsInterface;
        }
        // else
        return pDJSpokeControl;
    }

    /**
     * Usable only in the interface form, since it dereferences COptionsInterface.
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
