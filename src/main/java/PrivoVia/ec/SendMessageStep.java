/*
 * Send-side message step in which every public member passes straight to the MessageStep member of
 * the same name. The only thing it adds is the ISendMessageStep type; all state is held by the
 * superclass.
 */
package PrivoVia.ec;

public class SendMessageStep extends MessageStep implements ISendMessageStep
{
	/**
	 * Package-private: built inside this package from a native handle, its step type and the owning
	 * project.
	 */
	SendMessageStep									(int cPtr, int nStepType, NProject p)
	{
		// The handle, step type and project go to MessageStep unchanged, and every accessor below
		// then reads through it.
		super(cPtr, nStepType, p);
	}

	public String			getName							()
	{
		return super.getName();
	}

	public void				setName							(String name) throws ECException
	{
		super.setName(name);
	}

	public int				getType							()
	{
		return super.getType();
	}

	public void				setType							(int type) throws ECException
	{
		super.setType(type);
	}

	public String			getDescription					()
	{
		return super.getDescription();
	}

	public void				setDescription					(String description)
	{
		// Declares no ECException, so the superclass setDescription it calls must throw no checked
		// exception.
		super.setDescription(description);
	}

	public int				getPriority						()
	{
		return super.getPriority();
	}

	public void				setPriority						(int priority) throws ECException
	{
		super.setPriority(priority);
	}

	public boolean			getIgnoreErrors					()
	{
		return super.getIgnoreErrors();
	}

	public void				setIgnoreErrors					(boolean ignoreErrors) throws ECException
	{
		super.setIgnoreErrors(ignoreErrors);
	}

	public boolean			getDisabled						()
	{
		return super.getDisabled();
	}

	public void				setDisabled						(boolean disabled) throws ECException
	{
		super.setDisabled(disabled);
	}

	public IPredecessors	getPredecessors					()
	{
		return super.getPredecessors();
	}

	public IVariables		getVariables					()
	{
		return super.getVariables();
	}

	public IAnnotations		getAnnotations					()
	{
		return super.getAnnotations();
	}

	public IResult			getResult						()
	{
		return super.getResult();
	}

	public IQueueSession	getQueueSession					()
	{
		return super.getQueueSession();
	}

	public void				setQueueSession					(IQueueSession session) throws ECException
	{
		// Hands the session to the superclass as given; an ECException from there propagates to
		// the caller.
		super.setQueueSession(session);
	}

	public String			getMessageName					()
	{
		return super.getMessageName();
	}

	public void		 		setMessageName					(String messageName)
	{
		// Also declares no checked exception, which the compiler allows only because
		// MessageStep.setMessageName throws none.
		super.setMessageName(messageName);
	}

	}
