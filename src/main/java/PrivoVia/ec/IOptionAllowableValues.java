package PrivoVia.ec;

/// The public members of OptionAllowableValues.
public interface IOptionAllowableValues {
	void release();
	int getCount();
	String getName(int index);
	String getValue(int index);
	String getDescription(int index);
}
