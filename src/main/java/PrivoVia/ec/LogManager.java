package PrivoVia.ec;

/// Log manager to keep track of runtime logs
public class LogManager implements ILogManager {

	private PrivoVia.ec.NLogManager logMgr = new PrivoVia.ec.NLogManager();
	private int m_prj = 0;
	private int m_cnv = 0;

	/**
	 * Exactly one of m_cnv and m_prj takes prjID and the other stays 0, e.g. isCnv true with 7
	 * gives m_cnv 7 and m_prj 0.
	 */
	LogManager( int prjID, boolean isCnv )  {
		if ( isCnv == true )
			m_cnv = prjID;
        else	
            m_prj = prjID;
	}

	/// represents log file name with full pathname.
	public String getFileName() {
		if ( logMgr != null )
			return logMgr.getFileName( );
		return "";
	}

	public void setFileName( String value ) {
		if ( logMgr != null )
			logMgr.setFileName( value, m_cnv, m_prj );
	}

	/** represents the types of messages to capture.
	Valid Values: eDTMessageType OR combination
	*/
	public int getMessageTypeMask() {
		if ( logMgr != null )
			return logMgr.getMessageTypeMask( );
		return -1;
	}

	/**
	 * Only m_prj is passed, so a manager built with isCnv true sends 0 here.
	 */
	public void setMessageTypeMask( int value ) {
		if ( logMgr != null )
			logMgr.setMessageTypeMask( value, m_prj );
	}

	/// provides last error message pertaining to the action method call. 
	public String getLastErrorMessage() {
		if ( logMgr != null )
			return logMgr.getLastErrorMessage( );
		return "";
	}

	/// Logs a message. This function can be called independent of project/caller.
	public void LogMessage( int msgType, String text ) {
		if ( logMgr != null )
			logMgr.LogMessage( msgType, text );
	}

	/// Clears the log built up internally.
	public void ClearLog() {
		if ( logMgr != null )
			logMgr.ClearLog( );
	}

}
