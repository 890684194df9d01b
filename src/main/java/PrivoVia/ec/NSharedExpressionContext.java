/*
 * Wraps a native expression context, either created and owned here or borrowed from a pointer.
 * Every public method passes the stored pointer to a native overload of the same name.
 * getLastError returns the latest error object, which setLastError replaces; only the owning
 * constructor gives it a starting value.
 */
package PrivoVia.ec;

/**
 * The expression evaluation context used for executing expressions
 */
class NSharedExpressionContext
{

	static {
		NEngine.loadLibrary();
	}
	private IExpressionError expressionError = null;
	private int pSharedExpressionContext = 0;
	private int pProject = 0;
	private boolean ownsContext = false;

	public NSharedExpressionContext()
	{
		// Starts with a no-error record, so getLastError is non-null before any error is set. Only
		// this constructor sets ownsContext.
		expressionError = new ExpressionError(false, 0, 0, "", "", "", "");
		pSharedExpressionContext = createExpressionContext();
		ownsContext = true;
	}

	/**
	 * Wraps an existing context, which stays its owner's to destroy. A 0 argument leaves the
	 * pointer 0. The last error stays null until setLastError runs.
	 */
	public NSharedExpressionContext(int pEC)
    {
        if (pEC != 0)
        {
            pSharedExpressionContext = pEC;
        }
    }

    @Override
	protected void finalize() throws Throwable {
		// Only a context made by the no-argument constructor is destroyed; a borrowed one is left
		// to its owner.
		if (ownsContext)
			destroyExpressionContext(pSharedExpressionContext);
	}

	public void reset() {
		reset(pSharedExpressionContext);
	}

	public String execute(String expression) {
		return execute(pSharedExpressionContext, expression);
	}

	public void attach(int pSpoke) {
		attach(pSharedExpressionContext, pSpoke);
	}

	public void attachProject(int project) {
		attachProject(pSharedExpressionContext, project);
	}
	
	void attachThread(){
		attachThread(pSharedExpressionContext);
	}

	native void reset(int pSharedExpressionContext);

	native String execute(int pSharedExpressionContext, String expression);

	public IExpressionError getLastError() {
		return expressionError;
	}

	private void setLastError(int expressionId, int line, int column, String functionName,
							  String functionExpression, String stepName, String targetField) {
		if (expressionId > 0) {
			expressionError = new ExpressionError(true, line, column, functionName,
					functionExpression, stepName, targetField);
		} else {
			expressionError = new ExpressionError(false, line, column, functionName,
					functionExpression, stepName, targetField);
		}
	}

	native void attach(int pSharedExpressionContext, int pSpoke);
    
	native void attachProject(int pSharedExpressionContext, int project);

	/**
	 * Unlike the other natives here, this takes only the project pointer and not the context
	 * pointer.
	 */
	native void projectAttach(int pProject);

	private native int createExpressionContext();

	private native int destroyExpressionContext(int pSharedExpressionContext);
	
	public String getMessageName(int index) throws ECException {
		return getMessageName(pSharedExpressionContext, index);
	}
	
	native String getMessageName(int pSharedExpressionContext, int index) throws ECException;
	
	public int getMessageCount() {
		return getMessageCount(pSharedExpressionContext);
	}
	
	native int getMessageCount(int pSharedExpressionContext);
	
	public void removeMessages() {
		removeMessages(pSharedExpressionContext);
	}
	
	native void removeMessages(int pSharedExpressionContext);
	
	public boolean removeMessage(String sMessageName) {
		return removeMessage(pSharedExpressionContext, sMessageName);
	}
	
	native boolean removeMessage(int pSharedExpressionContext, String sMessageName);
	
	native void attachThread(int pSharedExpressionContext);
	
	/**
	 * Replaces the pointer without changing ownsContext, so finalize still destroys only what the
	 * no-argument constructor created.
	 */
	private void setCPtr(int nPtr)
	{
		pSharedExpressionContext = nPtr;
	}
}
