package PrivoVia.ec;

/// The public members of Options.
public interface IOptions {
	void release();
	int getCount();
	IOption getItem(int index);
}
