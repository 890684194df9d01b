package PrivoVia.ec;

/**
 * Forwards each call to native code with the variable interface handle. Value reads and writes,
 * and Add, also pass the expression context handle.
 */
class NExpressionVariables implements NVariableInterface {

    private int pExpressionContext = 0;
    private int pVariableInterface = 0;

    /**
     * The first argument is the variable interface handle and the second is the expression context
     * handle. This order is the reverse of the field declarations.
     */
    NExpressionVariables(int pAny, int pAny1) {
        pVariableInterface = pAny;
        pExpressionContext = pAny1;
    }

    public int getCount() {
        return getCountNative(pVariableInterface);
    }

    public String getName(int iVariable) {
        return getNameNative(pVariableInterface, iVariable);
    }

    public void setName(int iVariable, String sVariableName) {
        setNameNative(pVariableInterface, iVariable, sVariableName);

    }

    public String getType(int iVariable) {
        return getTypeNative(pVariableInterface, iVariable);
    }

    public void setType(int iVariable, String iType) {
        setTypeNative(pVariableInterface, iVariable, iType);
    }

    public String getDescription(int iVariable) {
        return getDescriptionNative(pVariableInterface, iVariable);
    }

    public void setDescription(int iVariable, String iDescription) {
        setDescriptionNative(pVariableInterface, iVariable, iDescription);
    }

    /**
     * Values are read through the expression context, while name, type and description need only
     * the variable interface.
     */
    public String getValue(int iVariable) {
        return getValueNative(pVariableInterface, pExpressionContext,
                iVariable);
    }

    public void setValue(int iVariable, String iDataName) {
        setValueNative(pVariableInterface, pExpressionContext, iVariable,
                iDataName);
    }

    public void Add(String sVariableName, String iDataName, String iType,
            String value) {
        AddNative(pVariableInterface, pExpressionContext, sVariableName,
                iDataName, iType, value);
    }

    public void Remove(String iID) {
        RemoveNative(pVariableInterface, iID);
    }

    native int getCountNative(int AnyObject);

    native String getNameNative(int AnyObject, int iVariable);

    native void setNameNative(int AnyObject, int iVariable,
            String sVariableName);

    native String getTypeNative(int AnyObject, int iVariable);

    native void setTypeNative(int AnyObject, int iVariable, String iType);

    native String getDescriptionNative(int AnyObject, int iVariable);

    native void setDescriptionNative(int AnyObject, int iVariable,
            String iDescription);

    native String getValueNative(int AnyObject, int ExpressionContextPtr,
            int iVariable);

    native void setValueNative(int AnyObject, int ExpressionContextPtr,
            int iVariable, String iDataName);

    native void AddNative(int AnyObject, int ExpressionContextPtr,
            String sVariableName, String iType, String iDescription,
            String value);

    native void RemoveNative(int AnyObject, String iID);

    /**
     * Returns the expression context handle, not the variable interface handle.
     */
    private int getCPtr() {
        return pExpressionContext;
    }
}
