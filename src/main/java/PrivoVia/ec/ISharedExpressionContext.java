/*
 * An expression context that can be attached to a conversion or a project. It executes expressions
 * to a string result and keeps the last error. It also holds the messages it creates, which can be
 * found by index or name.
 */
package PrivoVia.ec;

/// The public members of SharedExpressionContext.
public interface ISharedExpressionContext {
	void reset();
	String execute(String expression) throws ECException;
	IExpressionError getLastError();
	void attach(IConversion cnv) throws ECException;
	void attach(IProject prj) throws ECException;
	IMessage createMessage() throws ECException;
	IMessage getMessage(int index) throws ECException;
	IMessage getMessage(String messageName) throws ECException;
	int getMessageCount();
	void removeMessages();
	boolean removeMessage(String messageName);
}
