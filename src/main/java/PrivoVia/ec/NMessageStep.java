/*
 * Wraps a native message step handle and forwards message, action and queue settings to native
 * methods. Sessions are stored natively by name only. getQueueSession builds a QueueSession object
 * from that name and this step's project, and setQueueSession registers a session from another
 * project with this project before saving its name.
 */
package PrivoVia.ec;

class NMessageStep extends NStep {

    private int pQMsgStep = 0;
    private NProject nproject = null;

    NMessageStep(int pMessageStep, int nStepType, NProject nproject) {
        super(pMessageStep, nStepType, nproject);
        pQMsgStep = pMessageStep;
        this.nproject = nproject;
    }

    native String getMessageName();

    native void setMessageName(String messageName);

    native void setAction(int action);

    native int getAction();

    /**
     * Returns null when no session name is set; otherwise a new wrapper is created on each call.
     */
    IQueueSession getQueueSession() {
        String session_name = getSessionName();
        if (session_name == null || session_name.length() == 0) {
            return null;
        }
        return new QueueSession(nproject, session_name);
    }
    
    native String getSessionName();

    void setQueueSession(IQueueSession session) throws ECException {
        if (session == null) {
            return;
        }
        // a session from another project is first added to this project's sessions
        if (((QueueSession) session).getNProject() != nproject) {
            IQueueSessions qsessions = nproject.getQueueSessions();
            if (qsessions == null) {
                return;
            }
            qsessions.Add(session);
        }
        String session_name = session.getName();
        // A session without a name is ignored without error, and the stored session stays
        // unchanged.
        if (session_name == null || session_name.length() == 0) {
            return;
        }
        setSession(session_name);
    }

    native void setSession(String sessionName);

    native String getQueueName();

    native void setQueueName(String queueName);

    @Override
    int getCPtr() {
        return pQMsgStep;
    }

}
