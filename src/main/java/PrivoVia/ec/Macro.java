package PrivoVia.ec;

/// Definition of a single macro.
public class Macro implements IMacro {

    /**
     * Static and shared by all Macro objects. Per-macro state lives in the native layer, keyed
     * only by name.
     */
    private static final PrivoVia.ec.NMacro nmacro = new PrivoVia.ec.NMacro();
	private static IMacros container = null;
	private String name;
	
	Macro( IMacros imcr, String mcrName) {
		name = mcrName;
		container = imcr;
	}

    private Macro () {}	
	
	/// Macro name.
	public String getName() {
		return name;
	}

	/// Expanded Value of the macro
	public String getValue() {
		if ( nmacro != null )
			return nmacro.getValue( name );
		return null;
	}

	public boolean setValue( String value ) {
		if ( nmacro != null )
			return nmacro.setValue( name, value );
		return false;
	}

	/// Description of the macro.
	public String getDescription() {
		if ( nmacro != null )
			return nmacro.getDescription( name );
		return null;
	}

	public boolean setDescription( String value ) {
		if ( nmacro != null )
			return nmacro.setDescription( name, value );
		return false;
	}

	/// Defines if the macro is reserved or not.
	public boolean isReserved() {
		// Only types 1000 to 4999 count as user macros. For example, 1000 is not reserved but 5000
		// and -1 are, so an environment macro also reports reserved.
		if ( nmacro != null ) {
			int type = nmacro.getType( name );
			if ( ( type > 999 && type < 5000 ) ) {
				return false;
			}
		}
		return true;
	}

	/// defines if macro is environment macro or not
	public boolean isEnvironmentMacro() {
		if ( nmacro != null ) {
			int type = nmacro.getType( name );
			if ( type == -1 ) { // EnvironmentDefined = -1;
				return true;
			}
		}
		return false;
	}

	/// defines if macro is a user macro
	public boolean isUserDefined() {
		if ( nmacro != null )
			return !isReserved( );
		return false;
	}

}
