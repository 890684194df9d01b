/*
 * Holds native handles for a filter expression list. It is built either from a convert step with a
 * source/target flag and a project, or from a control and filter pair. The second form increments
 * the control's reference count, and finalize decrements it and clears both handles. getCPtr
 * returns the filter handle.
 */
package PrivoVia.ec;

class NFilterExpressions {

    private int pDJConvertControl = 0;
    private int pDJFilterInterface = 0;

    private int pConvStep = 0;
    private int src_trg = -14979;
    private NProject nproject = null;

    NFilterExpressions(int pConvertStep, int aSource_Target, NProject aProject) {
        pConvStep = pConvertStep;
        src_trg = aSource_Target;
        nproject = aProject;
    }

    NFilterExpressions(int pDJControl, int pDJFilter) {
        pDJConvertControl = pDJControl;
        pDJFilterInterface = pDJFilter;
        // Only a nonzero control is counted, matching the check in finalize so that increments and
        // decrements stay paired.
        if (0 != pDJConvertControl)
            IncRefCount(pDJConvertControl);
    }

    @Override
    public void finalize() {
        if (0 != pDJConvertControl)
            DecRefCount(pDJConvertControl);
        pDJConvertControl = 0;
        pDJFilterInterface = 0;
    }

    native int getCount();

    native String getItem(int index);

    native void setItem(int index, String newVal);

    native void Add(String newVal, int index);

    native void Remove(int index);

    native void Clear();

    native int getRecordLimit();

    native void setRecordLimit(int newVal);

    int getCPtr() {
        return pDJFilterInterface;
    }

    private native int DecRefCount(int pDJSource);

    private native int IncRefCount(int pDJSource);

    private int getSrcTrg() {
        return src_trg;
    }

}
