/*
 * Manages a step's predecessor list, with count, conditions and removal handled natively. Steps
 * are resolved by name through the project, so getStep maps an index to a name and then looks that
 * name up.
 */
package PrivoVia.ec;

class NPredecessors {

    private int pStep = 0;
    private NProject nproject = null;

    NPredecessors(int pStep, NProject aProject) {
        this.pStep = pStep;
        nproject = aProject;
    }

    native int getCount();

    IStep getStepOfName(String sStepName) {
        return nproject.getStepOfName(sStepName);
    }

    IStep getStep(int index) {
        return nproject.getStepOfName(getStepName(index));
    }

    native int getCondition(int index);

    native void setCondition(int index, int condition);

    /**
     * Only the predecessor's name is passed on.
     */
    void Add(IStep stepPred, int condition) {
        AddStep(stepPred.getName(), condition);
    }

    native void Remove(String sStepName);

    private native String getStepName(int index);

    private native void AddStep(String stepPred, int condition);

    int getCPtr() {
        return pStep;
    }

}
