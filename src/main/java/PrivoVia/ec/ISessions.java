package PrivoVia.ec;

/// The public members of Sessions.
public interface ISessions {
	int getCount();
	IResMgrSession getItem(int index);
	void Add(IResMgrSession rmSession) throws ECException;
	void Remove(String name) throws ECException;
}
