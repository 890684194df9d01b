/*
 * Wraps a native expression step handle; the constructor passes the handle to NStep and also keeps
 * it, so getCPtr returns that same handle.
 */
package PrivoVia.ec;

class NExpressionStep extends NStep {
    private int pExprStep = 0;

    NExpressionStep(int pExpressionStep, int nStepType, NProject nproject) {
        super(pExpressionStep, nStepType, nproject);
        pExprStep = pExpressionStep;

    }

    native String getExpression();

    native void setExpression(String expression);

    native String getOverrideExprFile();

    native void setOverrideExprFile(String overrideExprFile);

    @Override
    int getCPtr() {
        return pExprStep;
    }
}
