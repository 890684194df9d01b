package PrivoVia.ec;

/// The public members of Targets.
public interface ITargets {
	void release();
	int getCount();
	ITarget getItem(int index);
}
