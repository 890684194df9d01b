package PrivoVia.ec;

/**
  * The Java / C Engine JNI wrapper for native Project Decision Step access.
*/
@SuppressWarnings("UnusedDeclaration")
class NDecisionStep extends NStep {
/// Fields
    private int pDecisionStep = 0;

/**
  * Wrap a decision step
  * @param pDecision The pointer to the native decision step
  * @param nStepType The step type of this object
  * @param pProject The containing native project object
*/
    NDecisionStep(int pDecision, int nStepType, NProject pProject)
    {
        super(pDecision, nStepType, pProject);
        // Kept so getCPtr returns the decision step pointer; the same value also goes to NStep.
        pDecisionStep = pDecision;
}

/** Set the expression 
  * @param pSet The new expression
  * @throws ECException on error
*/
        native void setExpression(String pSet);

/** @return The expression 
  * @throws ECException on error
*/
        native String getExpression();

/// Methods 
    @Override
    int getCPtr()
    {
        // Overrides NStep so native calls on this step use the decision step pointer.
        return pDecisionStep;
    }

}
