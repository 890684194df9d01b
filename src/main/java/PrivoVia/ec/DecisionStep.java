package PrivoVia.ec;

/**
 * Decision step wrapper. Every member forwards to nds, and while it is null getters return "", -1,
 * false or null and setters are ignored.
 */
public class DecisionStep implements IDecisionStep
{
    private NDecisionStep nds = null;
    
    /**
     * pDecision, nStepType and project go unchanged to the native step. This wrapper keeps no other
     * state.
     */
    DecisionStep(int pDecision, int nStepType, NProject project)
    {
        nds = new NDecisionStep(pDecision, nStepType, project);
    }
    
    /**
     * Gets the name of this particular step.
     */
    public String getName()
    {
        if (nds != null) {
            return nds.getName();
        }
        return "";
    }
    
    /**
     * set the name of this particular step.
     */
    public void setName(String value) throws ECException
    {
        // Setters that declare ECException pass failures from nds through. setDescription and
        // setExpression declare none.
        if (nds != null) {
            nds.setName(value);
        }
    }
    
    /**
     * Gets the type of this particular step.
     */
    public  int getType()
    {
        if (nds != null) {
            return nds.getType();
        }
        return -1;
    }
    
    /**
     * set the type of this particular step.
     */
    public void setType(int value) throws ECException
    {
        if (nds != null) {
            nds.setType(value);
        }
    }
    
    /**
     * Gets the description of this particular step.
     */
    public String getDescription()
    {
        if (nds != null) {
            return nds.getDescription();
        }
        return "";
    }
    
    /**
     * set the description of this particular step.
     */
    public void setDescription(String value)
    {
        if (nds != null) {
            nds.setDescription(value);
        }
    }
    
    /**
     * Gets the priority of this particular step's execution.
     */
    public int getPriority()
    {
        if (nds != null) {
            return nds.getPriority();
        }
        return -1;
    }
    
    /**
     * set the priority of this particular step's execution.
     */
    public void setPriority(int value) throws ECException
    {
        if (nds != null) {
            nds.setPriority(value);
        }
    }
    
    /**
     * Gets the Ignore Errors field of this particular step.
     */
    public boolean getIgnoreErrors()
    {
        if (nds != null) {
            return nds.getIgnoreErrors();
        }
        return false;
    }
    
    /**
     * set the Ignore error flag of this particular step.
     */
    public void setIgnoreErrors(boolean value) throws ECException
    {
        if (nds != null) {
            nds.setIgnoreErrors(value);
        }
    }
    
    /**
     * Gets the disabled field of this particular step.
     */
    public boolean getDisabled()
    {
        if (nds != null) {
            return nds.getDisabled();
        }
        return false;
    }
    
    /**
     * set the disabled field of this particular step.
     */
    public void setDisabled(boolean value) throws ECException
    {
        if (nds != null) {
            nds.setDisabled(value);
        }
    }
    
    
    /**
     * Gets an object containing properties of all predecessors
     * of this step.
     */
    public IPredecessors getPredecessors()
    {
        // Collection getters return null, not an empty object, when nds is null.
        if (nds != null) {
            return nds.getPredecessors();
        }
        return null;
    }
    
    /**
     * Gets an object containing properties of all variables
     * used by this step.
     */
    public IVariables getVariables()
    {
        if (nds != null) {
            return nds.getVariables();
        }
        return null;
    }
    
    /**
     * Gets an object containing properties of all annotations 
     * associated with this step.
     */
    public IAnnotations getAnnotations()
    {
        if (nds != null) {
            return nds.getAnnotations();
        }
        return null;
    }
    
    /**
     * Gets an object that is used for getting the results of 
     * this step's last execution.
     */
    public IResult getResult()
    {
        if (nds != null) {
            return nds.getResult();
        }
        return null;
    }
    
    /**
     * Gets the logic expression for true/false outcomes for this step.
     */
    public String getExpression()
    {
        // This expression picks the true or false outcome. An empty string can also mean nds is
        // null.
        if (nds != null) {
            return nds.getExpression();
        }
        return "";
    }
    
    /**
     * Sets the logic expression for true/false outcomes for this step.
     */
    public void setExpression(String value)
    {
        // The value goes to nds unchanged. This wrapper does no syntax checking of the expression.
        if (nds != null) {
            nds.setExpression(value);
        }
    }
}
