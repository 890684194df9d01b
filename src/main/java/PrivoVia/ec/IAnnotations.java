package PrivoVia.ec;

/// The public members of Annotations.
public interface IAnnotations {
	int getCount();
	String getText(int index);
	void Add(String value);
	void Remove(int startIndex);
}
