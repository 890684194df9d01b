/*
 * Parallel getters, indexed and bounded by getCount, describe each connection field a spoke asks
 * for.
 */
package PrivoVia.ec;

/// The public members of ConnectionRequirements.
public interface IConnectionRequirements {
	void release();
	int getCount();
	boolean getGray(int index);
	int getPriority(int index);
	String getPrompt(int index);
	String getPrototype(int index);
	boolean getRequired(int index);
	int getField(int index);
	int getType(int index);
}
