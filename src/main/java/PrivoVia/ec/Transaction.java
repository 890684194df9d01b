package PrivoVia.ec;

/**
 * Exactly one of project and conversion is set. Every operation uses project when it is non-null
 * and conversion otherwise.
 */
public class Transaction implements ITransaction
{
	private Project project = null;
	private Conversion conversion = null;

	Transaction										(Project p) throws ECException
	{
		project = p;
		conversion = null;
	}

	Transaction										(Conversion c) throws ECException
	{
		// conversion is assigned before CnvSupportsTx is called, so the check runs with it in
		// place.
		conversion = c;

		// check whether conversion supports transactions
		if (!CnvSupportsTx())
		{
			// transaction not supported
			conversion = null;

			// Construction fails with code -1 when the conversion has no transaction support.
			// conversion is cleared before the throw.
			throw new ECException(-1, "Transformation does not support transaction.");
		}

		project = null;
	}

	/**
	 * Start, Prepare, Commit, Rollback and End all dispatch the same way. Nothing here enforces
	 * the order in which they are called.
	 */
	public void							Start						() throws ECException
	{
		// determine which call to make
		if (project != null)
		{
			// start the project transaction
			StartPrjTx();
		}
		else
		{
			// start the conversion transaction
			StartCnvTx();
		}
	}

	public void							Prepare					() throws ECException
	{
		// determine which call to make
		if (project != null)
		{
			// prepare the project transaction
			PreparePrjTx();
		}
		else
		{
			// prepare the conversion transaction
			PrepareCnvTx();
		}
	}

	public void							Commit					() throws ECException
	{
		// determine which call to make
		if (project != null)
		{
			// commit the project transaction
			CommitPrjTx();
		}
		else
		{
			// commit the conversion transaction
			CommitCnvTx();
		}
	}

	public void							Rollback			() throws ECException
	{
		// determine which call to make
		if (project != null)
		{
			// roll back the project transaction
			RollbackPrjTx();
		}
		else
		{
			// roll back the conversion transaction
			RollbackCnvTx();
		}
	}

	public void							End								() throws ECException
	{
		// determine which call to make
		if (project != null)
		{
			// end the project transaction
			EndPrjTx();
		}
		else
		{
			// end the conversion transaction
			EndCnvTx();
		}
	}

	// project transaction native methods
	native void					StartPrjTx			() throws ECException;
	native void					PreparePrjTx		() throws ECException;
	native void					CommitPrjTx			() throws ECException;
	native void					RollbackPrjTx		() throws ECException;
	native void					EndPrjTx				() throws ECException;

	// conversion transaction native methods
	native void					StartCnvTx			() throws ECException;
	native void					PrepareCnvTx		() throws ECException;
	native void					CommitCnvTx			() throws ECException;
	native void					RollbackCnvTx		() throws ECException;
	native void					EndCnvTx				() throws ECException;
	/**
	 * Private: only the conversion constructor uses this check.
	 */
	private native boolean			CnvSupportsTx		();

	// get the native object handle
	int									getCPtr					()
	{
		// validate the instance members
		if (project != null)
		{
			// return the project pointer
			return project.getCPtr();
		}

		// return the conversion pointer
		return conversion.getCPtr();
	}
}
