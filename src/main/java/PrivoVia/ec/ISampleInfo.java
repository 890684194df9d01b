package PrivoVia.ec;

/// The public members of SampleInfo.
public interface ISampleInfo {
	void release();
	int getCount();
	void setCount(int count);
	int getStart();
	void setStart(int start);
	int getType();
	void setType(int type);
}
