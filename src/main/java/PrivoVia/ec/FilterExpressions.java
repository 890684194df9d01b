package PrivoVia.ec;

/// Expression collection
public class FilterExpressions implements IFilterExpressions {

	private PrivoVia.ec.NFilterExpressions fes = null;

	FilterExpressions( int pConvertStep, int aSource_Target,
						PrivoVia.ec.NProject aProject ) {
		fes = new PrivoVia.ec.NFilterExpressions( pConvertStep, aSource_Target,
				aProject );
	}

	/**
	 * If either pointer is 0, fes stays null. The collection then reports Count 0, items "" and record
	 * limit -1, and ignores writes.
	 */
	FilterExpressions( int pDJControl, int pDJFilter ) {
		if ( pDJControl != 0 && pDJFilter != 0 ) {
			fes = new PrivoVia.ec.NFilterExpressions( pDJControl, pDJFilter );
		}
	}

	/**
	 * fes is cleared after the native finalize, so a later release() or collector finalize does
	 * not finalize it twice.
	 */
	@Override
	public void finalize() {
		if (null != fes)
			this.fes.finalize();
		this.fes = null;
	}

	public void release() {
		// After release every method falls back to its default, e.g. getCount returns 0.
		this.finalize();
	}

	/// Represents total number of filter expressions
	public int getCount() {
		if ( fes != null )
			return fes.getCount( );
		return 0;
	}

	/** 
	Range: 0 &lt;= idx &lt; FilterExpressions.Count
	*/
	public String getItem( int idx ) {
		if ( fes != null )
			return fes.getItem( idx );
		return "";
	}

	public void setItem( int idx, String strExpr )
			throws PrivoVia.ec.ECException {
		if ( fes != null )
			fes.setItem( idx, strExpr );
	}

	/// Add a new filter expression to the collection
	public void Add( String strExpr, int idx )
			throws PrivoVia.ec.ECException {
		if ( fes != null )
			fes.Add( strExpr, idx );
	}

	/// Clear the collection of expressions
	public void Clear() {
		if ( fes != null )
			fes.Clear( );
	}

	/** Remove a filter expression from the collection.
	@param idx - Index of the filter expression to remove. Range: 0 &lt;= idx &lt; FilterExpressions.Count .
	*/
	public void Remove( int idx ) throws PrivoVia.ec.ECException {
		if ( fes != null )
			fes.Remove( idx );
	}

	/// Represents the record limit during preview.
	public int getRecordLimit() {
		if ( fes != null )
			return fes.getRecordLimit( );
		return -1;
	}

	public void setRecordLimit( int value )
			throws PrivoVia.ec.ECException {
		if ( fes != null )
			fes.setRecordLimit( value );
	}

}
