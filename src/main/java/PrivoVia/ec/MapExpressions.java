/*
 * Wraps an NMapExpressions built from two pointers and forwards map expression reads and writes,
 * by field name or by index, to it. After release or finalize the wrapper is null, so getters
 * return -1 or "" and setters do nothing.
 */
package PrivoVia.ec;

/// Expression collection
public class MapExpressions implements IMapExpressions {

	private PrivoVia.ec.NMapExpressions mes = null;

	MapExpressions( int pDJControl, int pDJSpoke ) {
		mes = new PrivoVia.ec.NMapExpressions( pDJControl, pDJSpoke );
	}

	@Override
	public void finalize() {
		if (null != mes)
			mes.finalize();
		mes = null;
	}

	public void release() {
		finalize();
	}

	/// Represents Total number of map expressions
	public int getCount() {
		if ( mes != null )
			return mes.getCount( );
		// Here -1, not 0, marks a released collection.
		return -1;
	}

	public String getItemOfName( String fieldName ) {
		if ( mes != null )
			return mes.getItemOfName( fieldName );
		return "";
	}

	public void setItemOfName( String fieldName, String strExpr )
			throws PrivoVia.ec.ECException {
		if ( mes != null )
			mes.setItemOfName( fieldName, strExpr );
	}

	public String getItem( int idx ) {
		if ( mes != null )
			return mes.getItem( idx );
		return "";
	}

	public void setItem( int idx, String strExpr )
			throws PrivoVia.ec.ECException {
		if ( mes != null )
			mes.setItem( idx, strExpr );
	}

}
