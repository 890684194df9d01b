/*
 * Ordered, index-addressed filter expressions with a record limit. Add takes an insertion index,
 * and the Example adds its first filter at 0.
 */
package PrivoVia.ec;

/// The public members of FilterExpressions.
public interface IFilterExpressions {
	void release();
	int getCount();
	String getItem(int idx);
	void setItem(int idx, String strExpr) throws PrivoVia.ec.ECException;
	void Add(String strExpr, int idx) throws PrivoVia.ec.ECException;
	void Clear();
	void Remove(int idx) throws PrivoVia.ec.ECException;
	int getRecordLimit();
	void setRecordLimit(int value) throws PrivoVia.ec.ECException;
}
