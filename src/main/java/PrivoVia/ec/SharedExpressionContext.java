/*
 * Expression context that runs expressions through an NSharedExpressionContext, can be bound to a
 * conversion or a project, and hands out Message objects owned by this context. Messages are
 * looked up by name; the index lookup first asks the native side for the name at that index.
 */
package PrivoVia.ec;

public class SharedExpressionContext implements ISharedExpressionContext
{
	/**
	 * Package-private, and assigned by both constructors.
	 */
	NSharedExpressionContext nExpressionContext;

	public				SharedExpressionContext				()
	{
		nExpressionContext = new NSharedExpressionContext();
	}

	public				SharedExpressionContext				(int pEC)
	{
		nExpressionContext = new NSharedExpressionContext(pEC);
	}

	public void						reset								()
	{
		if (nExpressionContext != null)
		{
			nExpressionContext.reset();
		}
	}

	public String					execute								(String expression) throws ECException
	{
		if (nExpressionContext != null)
		{
			return nExpressionContext.execute(expression);
		}

		return "";
	}

	public IExpressionError			getLastError						()
	{
		if (nExpressionContext != null)
		{
			return nExpressionContext.getLastError();
		}

		return null;
	}

	public void						attach								(IConversion cnv) throws ECException
	{
		if (nExpressionContext != null)
		{
			// The cast requires the Conversion class itself; any other IConversion implementation
			// throws ClassCastException here.
			nExpressionContext.attach(((Conversion)cnv).getCPtr());
		}
	}

	public void						attach								(IProject prj) throws ECException
	{
		if (nExpressionContext != null)
		{
			nExpressionContext.attachProject(((Project)prj).getCPtr());
		}
	}

	public IMessage					createMessage						() throws ECException
	{
		return new Message(this);
	}

	public IMessage					getMessage							(int index) throws ECException
	{
		IMessage result = null;

		if (nExpressionContext != null)
		{
			String messageName = nExpressionContext.getMessageName(index);
			// When no name comes back, the result stays null and no Message is built.
			if (messageName != null)
			{
				result = getMessage(messageName);
			}
		}

		return result;
	}

	public IMessage					getMessage							(String messageName) throws ECException
	{
		if (nExpressionContext != null)
		{
			// Builds a new Message wrapper on every call, so two calls with the same name give
			// distinct objects.
			return new Message(this, messageName);
		}

		return null;
	}

	public int						getMessageCount						()
	{
		if (nExpressionContext != null)
		{
			return nExpressionContext.getMessageCount();
		}

		return 0;
	}

	public void						removeMessages						()
	{
		if (nExpressionContext != null)
		{
			nExpressionContext.removeMessages();
		}
	}

	public boolean					removeMessage						(String messageName)
	{
		if (nExpressionContext != null)
		{
			return nExpressionContext.removeMessage(messageName);
		}

		return false;
	}

}
