package PrivoVia.ec;

/// The public members of Sources.
public interface ISources {
	void release();
	int getCount();
	ISource getItem(int index);
}
