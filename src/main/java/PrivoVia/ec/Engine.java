package PrivoVia.ec;

/// The main interface into the engine.
public class Engine implements IEngine {

	/**
	 * Created with this object and never reassigned in this class, so the null fallbacks below
	 * apply only if that changes.
	 */
	private PrivoVia.ec.NEngine engine = new PrivoVia.ec.NEngine();

	/// Represents name of the connection initialization file
	public String getInitializationFile() {
		if ( engine != null )
			return engine.getInitializationFile( );
		return "";
	}

	public void setInitializationFile( String value )
			throws PrivoVia.ec.ECException {
		if ( engine != null )
			engine.setInitializationFile( value );
	}

	/// Represents number of supported source spoke types
	public int getSourceSpokeTypeCount() {
		// The fallback is -1, so a loop over idx from 0 while idx < count runs no times and never
		// calls getSourceSpokeTypeNames.
		if ( engine != null )
			return engine.getSourceSpokeTypeCount( );
		return -1;
	}

	/// Represents number of supported target spoke types
	public int getTargetSpokeTypeCount() {
		if ( engine != null )
			return engine.getTargetSpokeTypeCount( );
		return -1;
	}

	/** Represents the Name of the supported source spoke types
	@param idx - index of source spoke type. Range: 0 &lt;= idx &lt; SourceSpokeTypeCount
	@return Name of the spoke type
	*/
	public String getSourceSpokeTypeNames( int idx ) {
		if ( engine != null )
			return engine.getSourceSpokeTypeNames( idx );
		return "";
	}

	/** Represents the Name of the supported target spoke types
	@param idx - index of target spoke type. Range: 0 &lt;= idx &lt; TargetSpokeTypeCount
	@return Name of the spoke type
	*/
	public String getTargetSpokeTypeNames( int idx ) {
		if ( engine != null )
			return engine.getTargetSpokeTypeNames( idx );
		return "";
	}

}
