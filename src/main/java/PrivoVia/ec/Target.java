/*
 * Target-side wrapper over NTarget that adds write settings to what Source offers: a
 * layout-mismatch option, an output mode, an update mode with its field list and flags, map
 * expressions and a mode check. The same class serves regular and reject outputs, told apart by
 * the flag given at construction. release finalizes and drops the wrapper; after that, every
 * getter returns its fallback and every setter, Connect and Disconnect does nothing.
 */
package PrivoVia.ec;

public class Target implements ITarget
{
	/**
	 * Package-private, unlike the private fields in Source and Sources, so classes in this package
	 * can reach it directly.
	 */
	NTarget trg = null;

	/**
	 * The reject flag is passed to NTarget together with the handle.
	 */
	Target											(int cPtr, boolean isReject)
	{
		trg = new NTarget(cPtr, isReject);
	}

	public void finalize							()
	{
		if (null != trg)
		{
			trg.finalize();
		}

		trg = null;
	}

	/**
	 * release and finalize do the same work; a repeat call sees trg as null and skips NTarget.
	 */
	public void   release							()
	{
		finalize();
	}

	public String					getSpokeTypeName				()
	{
		if (trg != null)
		{
			return trg.getSpokeTypeName();
		}

		return "";
	}

	public void			   			setSpokeTypeName				(String type) throws ECException
	{
		if (trg != null)
		{
			trg.setSpokeTypeName(type);
		}
	}

	public IConnectionInfo			getConnectionInfo				()
	{
		if (trg != null)
		{
			return trg.getConnectionInfo();
		}

		return null;
	}

	public IFilterExpressions		getFilterExpressions			()
	{
		if (trg != null)
		{
			return trg.getFilterExpressions();
		}

		return null;
	}

	/**
	 * The option, output mode and update mode are plain ints passed to NTarget with no range check
	 * here; -1 comes back after release.
	 */
	public int				 		getLayoutMismatchOption			()
	{
		if (trg != null)
		{
			return trg.getLayoutMismatchOption();
		}

		return -1;
	}

	public void				 		setLayoutMismatchOption			(int option) throws ECException
	{
		if (trg != null)
		{
			trg.setLayoutMismatchOption(option);
		}
	}

	public int				 		getOutputMode					()
	{
		if (trg != null)
		{
			return trg.getOutputMode();
		}

		return -1;
	}
	public void				 		setOutputMode					(int mode) throws ECException
	{
		if (trg != null)
		{
			trg.setOutputMode(mode);
		}
	}
	
	public ISampleInfo				getSampleInfo					()
	{
		if (trg != null)
		{
			return trg.getSampleInfo();
		}

		return null;
	}

	public int						getUpdateMode					()
	{
		if (trg != null)
		{
			return trg.getUpdateMode();
		}

		return -1;
	}

	public void						setUpdateMode					(int mode) throws ECException
	{
		if (trg != null)
		{
			trg.setUpdateMode(mode);
		}
	}

	public boolean					getUpdateAddMismatchRecords	()
	{
		if (trg != null)
		{
			return trg.getUpdateAddMismatchRecords();
		}

		return false;
	}

	public void						setUpdateAddMismatchRecords	(boolean b) throws ECException
	{
		if (trg != null)
		{
			trg.setUpdateAddMismatchRecords(b);
		}
	}

	/**
	 * The update field list is read by count and index, emptied by ClearUpdateFields and extended
	 * by AddUpdateField; after release the count is -1 and names are empty strings.
	 */
	public int						getUpdateFieldCount							()
	{
		if (trg != null)
		{
			return trg.getUpdateFieldCount();
		}

		return -1;
	}

	public String					getUpdateFields									(int index)
	{
		if (trg != null)
		{
			return trg.getUpdateFields(index);
		}

		return "";
	}

	public boolean					getUpdateNullFields	()
	{
		if (trg != null)
		{
			return trg.getUpdateNullFields();
		}

		return false;
	}

	public void						setUpdateNullFields	(boolean b) throws ECException
	{
		if (trg != null)
		{
			trg.setUpdateNullFields(b);
		}
	}

	public boolean					getUpdateReplaceFullRecord	()
	{
		if (trg != null)
		{
			return trg.getUpdateReplaceFullRecord();
		}

		return false;
	}

	public void						setUpdateReplaceFullRecord	(boolean b) throws ECException
	{
		if (trg != null)
		{
			trg.setUpdateReplaceFullRecord(b);
		}
	}

	/**
	 * Both update-field edits can throw ECException, while the read side throws nothing.
	 */
	public void						ClearUpdateFields					() throws ECException
	{
		if (trg != null)
		{
			trg.ClearUpdateFields();
		}
	}

	public void						AddUpdateField									(String fieldName) throws ECException
	{
		if (trg != null)
		{
			trg.AddUpdateField(fieldName);
		}
	}

	public IMapExpressions			getMapExpressions				()
	{
		if (trg != null)
		{
			return trg.getMapExpressions();
		}

		return null;
	}

	public void						Connect							() throws ECException
	{
		if (trg != null)
		{
			trg.Connect();
		}
	}

	public void						Disconnect						() throws ECException
	{
		if (trg != null)
		{
			trg.Disconnect();
		}
	}

	/**
	 * SupportsMode takes a mode value and Supports takes a feature code; after release both return
	 * false, the same as an unsupported answer.
	 */
	public boolean					SupportsMode					(int mode)
	{
		if (trg != null)
		{
			return trg.SupportsMode(mode);
		}

		return false;
	}

	public int						getTableCount					()
	{
		if (trg != null)
		{
			return trg.getTableCount();
		}

		return -1;
	}

	public String					getTables						(int index)
	{
		if (trg != null)
		{
			return trg.getTables(index);
		}

		return "";
	}

	public int						getDatabaseCount				()
	{
		if (trg != null)
		{
			return trg.getDatabaseCount();
		}

		return -1;
	}

	public String					getDatabases					(int index)
	{
		if (trg != null)
		{
			return trg.getDatabases(index);
		}

		return "";
	}

	public boolean					Supports						(int feature)
	{
		if (trg != null)
		{
			return trg.Supports(feature);
		}

		return false;
	}

	public IConnectionRequirements	getConnectionRequirements		()
	{
		if (trg != null)
		{
			return trg.getConnectionRequirements();
		}

		return null;
	}

	/**
	 * Like the other object getters here, this returns null after release, so callers must check
	 * before use.
	 */
	public IOptions					getOptions						()
	{
		if (trg != null)
		{
			return trg.getOptions();
		}

		return null;
	}
}
