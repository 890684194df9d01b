/*
 * One named macro; its value and description setters report success as a boolean, and three flags
 * give its kind.
 */
package PrivoVia.ec;

/// The public members of Macro.
public interface IMacro {
	String getName();
	String getValue();
	boolean setValue(String value);
	String getDescription();
	boolean setDescription(String value);
	boolean isReserved();
	boolean isEnvironmentMacro();
	boolean isUserDefined();
}
