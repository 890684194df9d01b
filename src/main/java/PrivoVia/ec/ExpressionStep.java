package PrivoVia.ec;

/// Expression Step Object. Holds an expression step for the engine.
public class ExpressionStep implements IExpressionStep {

	/**
	 * Every call delegates here. With it null, text reads return "", numbers -1, flags false and
	 * collections null, and writes are ignored.
	 */
	private PrivoVia.ec.NExpressionStep nes = null;

	/**
	 * Package-private. The step is built from its pointer, its step type and the owning project.
	 */
	ExpressionStep( int pExpressionStep, int nStepType, PrivoVia.ec.NProject project ) {
		nes = new PrivoVia.ec.NExpressionStep( pExpressionStep, nStepType, project );
	}

	/// Represents name of the step
	public String getName() {
		if ( nes != null )
			return nes.getName( );
		return "";
	}

	public void setName( String value ) throws PrivoVia.ec.ECException {
		if ( nes != null )
			nes.setName( value );
	}

	/// Represents type of the step
	public int getType() {
		if ( nes != null )
			return nes.getType( );
		return -1;
	}

	public void setType( int value ) throws PrivoVia.ec.ECException {
		if ( nes != null )
			nes.setType( value );
	}

	/// Represents description of the step
	public String getDescription() {
		if ( nes != null )
			return nes.getDescription( );
		return "";
	}

	/**
	 * The description, expression and override file setters declare no ECException, unlike the
	 * name, type, priority and flag setters.
	 */
	public void setDescription( String value ) {
		if ( nes != null )
			nes.setDescription( value );
	}

	/// Represents step priority
	public int getPriority() {
		if ( nes != null )
			return nes.getPriority( );
		return -1;
	}

	public void setPriority( int value ) throws PrivoVia.ec.ECException {
		if ( nes != null )
			nes.setPriority( value );
	}

	/// Represents ignore step error
	public boolean getIgnoreErrors() {
		if ( nes != null )
			return nes.getIgnoreErrors( );
		return false;
	}

	public void setIgnoreErrors( boolean value )
			throws PrivoVia.ec.ECException {
		if ( nes != null )
			nes.setIgnoreErrors( value );
	}

	/// Represents step enabled status
	public boolean getDisabled() {
		if ( nes != null )
			return nes.getDisabled( );
		return false;
	}

	public void setDisabled( boolean value )
			throws PrivoVia.ec.ECException {
		if ( nes != null )
			nes.setDisabled( value );
	}

	/// Represents predecessors of the step
	public IPredecessors getPredecessors() {
		if ( nes != null )
			return nes.getPredecessors( );
		return null;
	}

	/// Represents variables of the step
	public IVariables getVariables() {
		if ( nes != null )
			return nes.getVariables( );
		return null;
	}

	/// Represents annotation of the step
	public IAnnotations getAnnotations() {
		if ( nes != null )
			return nes.getAnnotations( );
		return null;
	}

	/// Represents result of the step execution
	public IResult getResult() {
		if ( nes != null )
			return nes.getResult( );
		return null;
	}

	/// Represents expression string of the step
	public String getExpression() {
		// The fallback is "", not null, matching the other text getters of this class.
		if ( nes != null )
			return nes.getExpression( );
		return "";
	}

	public void setExpression( String value ) {
		if ( nes != null )
			nes.setExpression( value );
	}

	/// Represents override expressions file of the Expression Step
	public String getOverrideExprFile() {
		if ( nes != null )
			return nes.getOverrideExprFile( );
		return "";
	}

	public void setOverrideExprFile( String value ) {
		if ( nes != null )
			nes.setOverrideExprFile( value );
	}

}
