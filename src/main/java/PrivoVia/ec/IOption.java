/*
 * One named option with value, default, minimum, maximum, alias, description, type and datatype
 * codes, flags, savable, settable and visible switches, and its allowable values.
 */
package PrivoVia.ec;

/// The public members of Option.
public interface IOption {
	void release();
	String getName();
	String getValue();
	void setValue(String value) throws ECException;
	String getDefaultValue();
	String getMaxValue();
	String getMinValue();
	String getAlias();
	String getDescription();
	int getType();
	int getDatatype();
	int getFlags();
	boolean getSavable();
	boolean getSettable();
	boolean getVisible();
	IOptionAllowableValues getAllowableValues();
}
