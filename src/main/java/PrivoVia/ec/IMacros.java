/*
 * The macro collection: macros are looked up or created by name, persistently or in memory, with
 * or without value and description. They can also be deleted, detected or expanded in strings, and
 * loaded from a file.
 */
package PrivoVia.ec;

/// The public members of Macros.
public interface IMacros {
	int getCount();
	String[] getMacroArray();
	IMacro getMacro(String name);
	IMacro createMacro(String name);
	IMacro createInMemoryMacro(String name);
	IMacro createMacro(String name, String value, String description);
	IMacro createInMemoryMacro(String name, String value, String description);
	boolean deleteMacro(String name);
	boolean hasMacros(String str);
	String expandMacros(String str);
	boolean loadMacroFile(String path, boolean overrideEnvironment);
}
