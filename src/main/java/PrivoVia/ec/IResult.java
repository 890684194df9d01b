package PrivoVia.ec;

/// The public members of Result.
public interface IResult {
	String getStatus();
	int getReturnCode();
	int getErrorCount();
	int getRejectCount();
	int getOutputRecordCount();
}
