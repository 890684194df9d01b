/*
 * Callbacks a caller implements to follow a conversion: progress counts, per-record errors, sort
 * and download progress, and loading start and finish.
 */
package PrivoVia.ec;

/// Receives the events of a conversion.
public interface IConversionListener {
	void ConversionProgress(int nReturn, int trecs, int terrs);
	void OnConversionError(int error, int record, String message);
	void SortProgress(int nCurrent, int nTotal);
	void DownloadProgress(int nTransferred, int nContentLength);
	void OnConversionLoading(String text);
	void OnConversionLoaded(boolean success);
}
