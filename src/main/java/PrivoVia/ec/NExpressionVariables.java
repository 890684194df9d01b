/*
 * Exposes a variable list through NVariableInterface by passing each call to a native method along
 * with the stored variable-interface handle. Name, type, description, count and removal pass only
 * that handle. Reading, writing and adding values also pass the expression-context handle, so
 * value access depends on both handles. Both handles are set at construction and never changed.
 */
package PrivoVia.ec;

class NExpressionVariables implements NVariableInterface {

    /**
     * Handle passed only to the value-related natives; getCPtr returns it.
     */
    private int pExpressionContext = 0;
    /**
     * Handle passed to every native call in this class.
     */
    private int pVariableInterface = 0;

    NExpressionVariables(int pVariableInterface, int pExpressionContext) {
        this.pVariableInterface = pVariableInterface;
        this.pExpressionContext = pExpressionContext;
    }

    public int getCount() {
        return getCountNative(pVariableInterface);
    }

    /**
     * Variables are addressed by index here, but Remove takes a string identifier instead.
     */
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

    public String getValue(int iVariable) {
        return getValueNative(pVariableInterface, pExpressionContext,
                iVariable);
    }

    public void setValue(int iVariable, String value) {
        setValueNative(pVariableInterface, pExpressionContext, iVariable,
                value);
    }

    /**
     * Add needs both handles because it sets an initial value along with the name, type and
     * description.
     */
    public void Add(String sVariableName, String iType, String iDescription,
            String value) {
        AddNative(pVariableInterface, pExpressionContext, sVariableName,
                iType, iDescription, value);
    }

    /**
     * Removal is keyed by the string iID rather than by index, and passes no expression context.
     */
    public void Remove(String iID) {
        RemoveNative(pVariableInterface, iID);
    }

    native int getCountNative(int pVariableInterface);

    native String getNameNative(int pVariableInterface, int iVariable);

    native void setNameNative(int pVariableInterface, int iVariable,
            String sVariableName);

    native String getTypeNative(int pVariableInterface, int iVariable);

    native void setTypeNative(int pVariableInterface, int iVariable, String iType);

    native String getDescriptionNative(int pVariableInterface, int iVariable);

    native void setDescriptionNative(int pVariableInterface, int iVariable,
            String iDescription);

    native String getValueNative(int pVariableInterface, int pExpressionContext,
            int iVariable);

    native void setValueNative(int pVariableInterface, int pExpressionContext,
            int iVariable, String value);

    native void AddNative(int pVariableInterface, int pExpressionContext,
            String sVariableName, String iType, String iDescription,
            String value);

    native void RemoveNative(int pVariableInterface, String iID);

    /**
     * Returns the expression-context handle, not the variable-interface handle.
     */
    private int getCPtr() {
        return pExpressionContext;
    }
}
