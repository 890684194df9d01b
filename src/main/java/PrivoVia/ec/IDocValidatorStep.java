package PrivoVia.ec;

/// The DocValidatorStep members beyond those every step shares.
public interface IDocValidatorStep extends IStep {
	IOptions getOptions();
	void setValidatorType(String value);
	String getValidatorType();
	void setConnectInfo(String value);
	String getConnectInfo();
	int getInstalledValidatorCount();
	String getInstalledValidator(int idx);
}
