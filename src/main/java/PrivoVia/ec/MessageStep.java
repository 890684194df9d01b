package PrivoVia.ec;

/**
  * The Java / C Engine JNI wrapper for native message queue step access. Wraps a single native
  * message step.
*/
@SuppressWarnings({"JavaDoc", "unused"})
class MessageStep implements IMessageStep {
/// Internal refs...
/** The native Queue Step object */
    private NMessageStep qms = null;

/**
  * Create a new MessageStep.
  * @param pMessageStep The pointer to the native message step
  * @param nStepType The step type of this object
  * @param nProject The containing native project
  */
    MessageStep(int pMessageStep, int nStepType, NProject nProject)
    {
        // All step state lives in the native-backed NMessageStep. Every method below checks qms
        // before delegating.
        qms = new NMessageStep(pMessageStep, nStepType, nProject);
    }

/// Step interface
    public String getName()
    {
        if (qms != null)
            return qms.getName();
        // Fallbacks when qms is null: "" for name and description, -1 for type and priority, false
        // for flags, and null for collections, session and names.
        return "";
    }
    public void setName(String pSet) throws ECException
    {
        if (qms != null)
            qms.setName(pSet);
    }
    public int getType()
    {
        if (qms != null)
            return qms.getType();
        return -1;
    }
    public void setType(int pType) throws ECException
    {
        if (qms != null)
            qms.setType(pType);
    }
    public String getDescription()
    {
        if (qms != null)
            return qms.getDescription();
        return "";
    }
    public void setDescription(String pSet)
    {
        if (qms != null)
            qms.setDescription(pSet);
    }
    public int getPriority()
    {
        if (qms != null)
            return qms.getPriority();
        return -1;
    }
    public void setPriority(int pSet) throws ECException
    {
        if (qms != null)
            qms.setPriority(pSet);
    }
    public boolean getIgnoreErrors()
    {
        if (qms != null)
            return qms.getIgnoreErrors();
        return false;
    }
    public void setIgnoreErrors(boolean pSet) throws ECException
    {
        if (qms != null)
            qms.setIgnoreErrors(pSet);
    }
    public boolean getDisabled()
    {
        if (qms != null)
            return qms.getDisabled();
        return false;
    }
    public void setDisabled(boolean pSet) throws ECException
    {
        if (qms != null)
            qms.setDisabled(pSet);
    }
/** provide access to the predecessor collection */
    public IPredecessors getPredecessors()
    {
        if (qms != null)
            return qms.getPredecessors();
        return null;
    }
/** provide access to the variables collection */
    public IVariables getVariables()
    {
        if (qms != null)
            return qms.getVariables();
        return null;
    }
/** provide access to the annotations collection */
    public IAnnotations getAnnotations()
    {
        if (qms != null)
            return qms.getAnnotations();
        return null;
    }

/** provide access to the step result */
    public IResult getResult()
    {
        if (qms != null)
            return qms.getResult();
        return null;
    }

/** provide access to the step's IQueueSession object */
    public IQueueSession getQueueSession()
    {
        if (qms != null)
            return qms.getQueueSession();
        return null;
    }

/** set the queue session */
    public void setQueueSession(IQueueSession pSet) throws ECException
    {
        if (qms != null)
            qms.setQueueSession(pSet);
    }

/** Get Message name */
    public String getMessageName()
    {
        if (qms != null)
            return qms.getMessageName();
        // Returns null here, while getName and getDescription fall back to "". Callers must handle
        // both forms.
        return null;
    }
/** Set Message Name */
    public void setMessageName(String pMessageName)
    {
        // Unlike the other setters, the message and queue name setters declare no ECException.
        if (qms != null)
            qms.setMessageName(pMessageName);
    }
/** Get Queue name */
    public String getQueueName()
    {
        if (qms != null)
            return qms.getQueueName();
        return null;
    }
/** Set Queue Name */
    public void setQueueName(String pQueueName)
    {
        if (qms != null)
            qms.setQueueName(pQueueName);
    }
}
