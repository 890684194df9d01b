package PrivoVia.ec;

/// Represents a Data Transformation Step Object
public class DtsStep implements IDtsStep {

	/**
	 * Every call delegates here. With it null, text reads return "", numeric reads -1, flags false
	 * and collections null, and writes do nothing.
	 */
	private NDtsStep dts = null;

	/**
	 * Package-private. The step pointer, its step type and the project identify the step inside the
	 * engine.
	 */
	DtsStep(int pDtsPackage, int nStepType, NProject project) {
		dts = new NDtsStep(pDtsPackage, nStepType, project);
	}

	/// Represents name of the step
	public String getName() {
		if (dts != null)
			return dts.getName();
		return "";
	}

	public void setName(String value) throws ECException {
		if (dts != null)
			dts.setName(value);
	}

	/// Represents type of the step
	public int getType() {
		if (dts != null)
			return dts.getType();
		return -1;
	}

	public void setType(int value) throws ECException {
		if (dts != null)
			dts.setType(value);
	}

	/// Represents description of the step
	public String getDescription() {
		if (dts != null)
			return dts.getDescription();
		return "";
	}

	/**
	 * setDescription and the package settings below declare no ECException, unlike setName,
	 * setType, setPriority and the flag setters.
	 */
	public void setDescription(String value) {
		if (dts != null)
			dts.setDescription(value);
	}

	/// Represents step priority
	public int getPriority() {
		if (dts != null)
			return dts.getPriority();
		return -1;
	}

	public void setPriority(int value) throws ECException {
		if (dts != null)
			dts.setPriority(value);
	}

	/// Represents ignore step error
	public boolean getIgnoreErrors() {
		if (dts != null)
			return dts.getIgnoreErrors();
		return false;
	}

	public void setIgnoreErrors(boolean value) throws ECException {
		if (dts != null)
			dts.setIgnoreErrors(value);
	}

	/// Represents step enabled status
	public boolean getDisabled() {
		if (dts != null)
			return dts.getDisabled();
		return false;
	}

	public void setDisabled(boolean value) throws ECException {
		if (dts != null)
			dts.setDisabled(value);
	}

	/// Represents predecessors of the step
	public IPredecessors getPredecessors() {
		if (dts != null)
			return dts.getPredecessors();
		return null;
	}

	/// Represents variables of the step
	public IVariables getVariables() {
		if (dts != null)
			return dts.getVariables();
		return null;
	}

	/// Represents annotation of the step
	public IAnnotations getAnnotations() {
		if (dts != null)
			return dts.getAnnotations();
		return null;
	}

	/// Represents result of the step execution
	public IResult getResult() {
		if (dts != null)
			return dts.getResult();
		return null;
	}

	// DTS specific methods
	/** Represents Package Name to import
	Valid values: any string
	*/
	public String getPackageName() {
		if (dts != null)
			return dts.getPackageName();
		return "";
	}

	public void setPackageName(String value) {
		if (dts != null)
			dts.setPackageName(value);
	}

	/** 	Represents Location from where the package is imported.
	Valid values: defined in eDTSLocation enum.
	*/
	public int getPackageLocation() {
		if (dts != null)
			return dts.getPackageLocation();
		return -1;
	}

	/**
	 * The value is passed through as given and is not compared with the eDTSLocation values here.
	 */
	public void setPackageLocation(int value) {
		if (dts != null)
			dts.setPackageLocation(value);
	}

	/** Represents server name where package is stored.
	Useful only for dtsLocationSQLRepository
	*/
	public String getServer() {
		if (dts != null)
			return dts.getServer();
		return "";
	}

	/**
	 * There is no location check here. The server, database, file, user and password setters
	 * accept values whatever PackageLocation holds.
	 */
	public void setServer(String value) {
		if (dts != null)
			dts.setServer(value);
	}

	/** Represents database name of package.
	Useful only for dtsLocationSQLRepository
	*/
	public String getDatabase() {
		if (dts != null)
			return dts.getDatabase();
		return "";
	}

	public void setDatabase(String value) {
		if (dts != null)
			dts.setDatabase(value);
	}

	/** Represents package file name.
	Useful only for dtsLocationStorageFile or dtsLocationFile
	*/
	public String getFile() {
		if (dts != null)
			return dts.getFile();
		return "";
	}

	public void setFile(String value) {
		if (dts != null)
			dts.setFile(value);
	}

	/** Represents user name to connect to server or database.
	For dtsLocationSQLServer, dtsLocationSQLRepository, dtsLocationStorageFile when authetication is dtsServerAuth_NTUser
	*/
	public String getUser() {
		if (dts != null)
			return dts.getUser();
		return "";
	}

	public void setUser(String value) {
		if (dts != null)
			dts.setUser(value);
	}

	/** Represents password to connect to server or database.
	When location is dtsLocationSQLServer, dtsLocationSQLRepository, dtsLocationStorageFile
	*/
	public String getServerPassword() {
		if (dts != null)
			return dts.getServerPassword();
		return "";
	}

	public void setServerPassword(String value) {
		if (dts != null)
			dts.setServerPassword(value);
	}

	/** Represents package password.
	Useful only for dtsLocationSQLServer, dtsLocationStorageFile and dtsLocationFile
	*/
	public String getPackagePassword() {
		if (dts != null)
			return dts.getPackagePassword();
		return "";
	}

	public void setPackagePassword(String value) {
		if (dts != null)
			dts.setPackagePassword(value);
	}

	/** Represents id of package.
	only enabled when location is dtsLocationSQLServer or dtsLocationSQLRepository. Either of PackageId or PackageName must be set before executing.
	*/
	public String getPackageId() {
		if (dts != null)
			return dts.getPackageId();
		return "";
	}

	/**
	 * PackageId and PackageName are stored independently, and neither setter clears the other. The
	 * rule that one of them must be set is not checked here.
	 */
	public void setPackageId(String value) {
		if (dts != null)
			dts.setPackageId(value);
	}

	/** Represents version of package.
	only enabled when location is dtsLocationSQLRepository
	*/
	public String getPackageVersion() {
		if (dts != null)
			return dts.getPackageVersion();
		return "";
	}

	public void setPackageVersion(String value) {
		if (dts != null)
			dts.setPackageVersion(value);
	}
}
