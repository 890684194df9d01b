/*
 * Target field expressions, addressed either by field name or by index; the Example sets Person by
 * name.
 */
package PrivoVia.ec;

/// The public members of MapExpressions.
public interface IMapExpressions {
	void release();
	int getCount();
	String getItemOfName(String fieldName);
	void setItemOfName(String fieldName, String strExpr) throws PrivoVia.ec.ECException;
	String getItem(int idx);
	void setItem(int idx, String strExpr) throws PrivoVia.ec.ECException;
}
