/*
 * Source-side wrapper over NSource covering spoke type, connection info, filters, sampling, table
 * and database listings and options. release runs finalize, which finalizes the NSource and drops
 * it; from then on the getters return an empty string, null, -1 or false, while the setters,
 * Connect and Disconnect do nothing.
 */
package PrivoVia.ec;

public class Source implements ISource
{
	private NSource src = null;

	Source											(int cPtr)
	{
		src = new NSource(cPtr);
	}

	public void finalize							()
	{
		if (null != src)
		{
			src.finalize();
		}

		// A second call finds src already null and only reassigns null.
		src = null;
	}

	public void   release							()
	{
		finalize();
	}

	public String					getSpokeTypeName				()
	{
		if (src != null)
		{
			return src.getSpokeTypeName();
		}

		return "";
	}

	public void			   			setSpokeTypeName				(String type) throws ECException
	{
		if (src != null)
		{
			src.setSpokeTypeName(type);
		}
	}


	public IConnectionInfo			getConnectionInfo				()
	{
		if (src != null)
		{
			return src.getConnectionInfo();
		}

		return null;
	}

	public IFilterExpressions		getFilterExpressions			()
	{
		if (src != null)
		{
			return src.getFilterExpressions();
		}

		return null;
	}

	public ISampleInfo				getSampleInfo					()
	{
		if (src != null)
		{
			return src.getSampleInfo();
		}

		return null;
	}

	public void						Connect							() throws ECException
	{
		if (src != null)
		{
			src.Connect();
		}
	}

	public void						Disconnect						() throws ECException
	{
		if (src != null)
		{
			src.Disconnect();
		}
	}

	/**
	 * Returns false both after release and for an unsupported feature, so the caller cannot tell
	 * these two cases apart.
	 */
	public boolean					Supports						(int feature)
	{
		if (src != null)
		{
			return src.Supports(feature);
		}

		return false;
	}

	/**
	 * getTables(index) is read alongside this count; after release the count is -1 and each name
	 * comes back as an empty string.
	 */
	public int						getTableCount					()
	{
		if (src != null)
		{
			return src.getTableCount();
		}

		return -1;
	}

	public String					getTables						(int index)
	{
		if (src != null)
		{
			return src.getTables(index);
		}

		return "";
	}

	public int						getDatabaseCount				()
	{
		if (src != null)
		{
			return src.getDatabaseCount();
		}

		return -1;
	}

	public String					getDatabases					(int index)
	{
		if (src != null)
		{
			return src.getDatabases(index);
		}

		return "";
	}

	public int						getEstimatedCount				()
	{
		if (src != null)
		{
			return src.getEstimatedCount();
		}

		return -1;
	}

	public IConnectionRequirements	getConnectionRequirements		()
	{
		if (src != null)
		{
			return src.getConnectionRequirements();
		}

		return null;
	}

	public IOptions					getOptions						()
	{
		if (src != null)
		{
			return src.getOptions();
		}

		return null;
	}
}
