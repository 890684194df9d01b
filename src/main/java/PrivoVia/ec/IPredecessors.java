/*
 * The steps a step waits on, each paired with an int condition; they are added by step object but
 * removed by name.
 */
package PrivoVia.ec;

/// The public members of Predecessors.
public interface IPredecessors {
	int getCount();
	IStep getStepOfName(String name);
	IStep getStep(int index);
	int getCondition(int index);
	void setCondition(int index, int condition) throws ECException;
	void Add(IStep step, int condition) throws ECException;
	void Remove(String name) throws ECException;
}
