package PrivoVia.ec;

import java.util.Hashtable;

/// Macros collection.
public final class Macros implements IMacros {

	private static PrivoVia.ec.NMacros nMacros = new PrivoVia.ec.NMacros();
	/**
	 * Static, so the cache of Macro objects is shared by every Macros instance. deleteMacro is the
	 * only removal shown.
	 */
	private static Hashtable macrosTable = new Hashtable();

	/// Gets the number of macros in the macro collection.
	public int getCount() {
		if ( nMacros != null ) {
			return getMacroArray().length;
		}
		return 0;
	}

	/** Gets the macro names in the macro collection.
	@return array of String whose each element represents macro name (including $() string). 
	*/
	public String[] getMacroArray() {
		if ( nMacros != null ) {
			return PrivoVia.ec.NMacros.getMacroArray();
		}
		return null;
	}

	/** Gets a macro Interface based on its Identifier (macro name) including $( $) string.
	@param name - string identifier of the macro. Unique.
	@return Implementation of the Macro Interface representing the macro specified by the name parameter, or null if not found.
	*/
	public IMacro getMacro( String name ) {
		Macro mcr = null;
		if ( nMacros != null ) {
			int i = -1;
			boolean fnd = false;

			// check in the hash table, if not found then go for the loop and create
			mcr = (Macro)macrosTable.get(name);
			if (mcr != null)
				fnd = true;
			
			if (fnd == false)
			{
				// The scan stops at the first null entry, so names after a null slot are never
				// matched. A match is cached for later lookups.
				String names[] = PrivoVia.ec.NMacros.getMacroArray();
				while( ( ( ++i ) < names.length ) && ( names[i] != null )
					&& ( fnd == false ) )
					fnd = names[i].equals( name );
				if ( fnd ) {
					mcr = new Macro(this, name);
					macrosTable.put(name, mcr);
				}
			}
		}
		return mcr;
	}

	/** Creates a new Macro with the given name, or returns the existing one.
	@param name - user supplied
	@return implementation of the macro Interface 
	*/
	public IMacro createMacro( String name ) {
		IMacro m = null;

		if ( nMacros != null ) {
			m = getMacro( name );
			if ( m == null ) {
				// The second getMacro now finds the new name in the native list, builds the Macro
				// and caches it.
				if ( PrivoVia.ec.NMacros.createMacro( name ) ) {
					m = getMacro( name );
					macrosTable.put(name, m);
				}
			}
		}

		return m;
	}

	/** Creates a new in memory Macro with the given name, or returns the existing one.
	@param name - user supplied
	@return implementation of the macro Interface 
	*/
	public IMacro createInMemoryMacro( String name ) {
		IMacro m = null;

		if ( nMacros != null ) {
			m = getMacro( name );
			if ( m == null ) {
				if ( PrivoVia.ec.NMacros.createInMemoryMacro( name ) ) {
					m = getMacro( name );
					macrosTable.put(name, m);
				}
			}
		}

		return m;
	}

	/** Creates a new Macro with the given name, value and description.
	@param name - user supplied. value is allowed any string
	@return implementation of the newly created macro Interface  
	*/
	public IMacro createMacro( String name, String value,
								String description ) {
		// An existing macro of that name is returned too, and its value and description are then
		// overwritten.
		IMacro m = createMacro( name );
		if ( m != null ) {
			m.setValue( value );
			m.setDescription( description );
		}
		return m;
	}

	/** Creates a new in memory Macro with the given name, value and description.
	@param name - user supplied. value is allowed any string
	@return implementation of the newly created macro Interface  
	*/
	public IMacro createInMemoryMacro( String name, String value,
										String description ) {
		IMacro m = createInMemoryMacro( name );
		if ( m != null) {
			m.setValue( value );
			m.setDescription( description );
		}
		return m;
	}

	/// Deletes the macro from the collection.
	public boolean deleteMacro( String name ) {
		if ( nMacros != null ) {
			// The cache entry is dropped before the native delete, so it is gone even when that
			// delete returns false.
			macrosTable.remove(name);
			return PrivoVia.ec.NMacros.deleteMacro( name );
		}
		return false;
	}

	/// Checks whether the given string has Macros in it or not.
	public boolean hasMacros( String str) {
		// Only the "$(" opener is tested, e.g. "a$(b" returns true. A null str throws
		// NullPointerException.
		int index = str.indexOf("$(");
		if (index != -1)
			return true;

		return false;
	}

	/// Returns the expanded form of the given string that contains macros inside 
	public String expandMacros( String str) {
		if ( nMacros != null )
			return PrivoVia.ec.NMacros.expandMacros( str );
		return str;
	}

	/// Loads the Macro file and expands it.
	public boolean loadMacroFile(String path, boolean overrideEnvironment) {
		if ( nMacros != null )
			return PrivoVia.ec.NMacros.loadMacroFile( path, overrideEnvironment );
		return false;
	}
}
