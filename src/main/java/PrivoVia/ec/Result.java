/*
 * Read-only view of a native result built from a handle through NResult. The fallbacks, an empty
 * status or -1 for each number, apply only when nr is null.
 */
package PrivoVia.ec;

public class Result implements IResult
{
	private NResult nr = null;

	Result(int cPtr)
	{
		nr = new NResult(cPtr);
	}

	public String					getStatus					()
	{
		if (nr != null)
		{
			return nr.getStatus();
		}

		return "";
	}

	public int						getReturnCode				()
	{
		if (nr != null)
		{
			return nr.getReturnCode();
		}

		return -1;
	}

	public int						getErrorCount				()
	{
		if (nr != null)
		{
			return nr.getErrorCount();
		}

		return -1;
	}

	public int						getRejectCount				()
	{
		if (nr != null)
		{
			return nr.getRejectCount();
		}

		return -1;
	}

	public int						getOutputRecordCount		()
	{
		if (nr != null)
		{
			return nr.getOutputRecordCount();
		}

		return -1;
	}
}
