/*
 * Receive-side message step whose public members all forward unchanged to the same-named
 * MessageStep members. State lives in the superclass and its native step; this class adds only the
 * IReceiveMessageStep type.
 */
package PrivoVia.ec;

public class ReceiveMessageStep extends MessageStep implements IReceiveMessageStep
{
	/**
	 * Package-private: instances are built inside this package from a native handle, its step type
	 * and the owning project.
	 */
	ReceiveMessageStep								(int cPtr, int nStepType, NProject p)
	{
		// Hands the native handle, step type and project to MessageStep, which holds them for
		// every accessor below.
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
		// This setter declares no ECException, which compiles only because the superclass
		// setDescription throws no checked exception either.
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
		// Passed straight to MessageStep.setQueueSession; any ECException raised there reaches the
		// caller unchanged.
		super.setQueueSession(session);
	}

	public String			getMessageName					()
	{
		return super.getMessageName();
	}

	public void		 		setMessageName					(String messageName)
	{
		// Like setDescription, this declares no checked exception, so the superclass setter cannot
		// raise one.
		super.setMessageName(messageName);
	}

}
