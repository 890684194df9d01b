package PrivoVia.ec;

public interface UPDATE_MODE
{
	// update either the first or all matching records
	public static final int umFIRST     = 0x00000001;
	public static final int umEVERY     = 0x00000002;
	/**
	 * Each mode is a distinct single bit: 1, 2 and 4.
	 */
	public static final int umDISCARD   = 0x00000004;

}
