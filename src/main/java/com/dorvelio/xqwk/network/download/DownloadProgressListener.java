/*
 * A callback that receives a read byte count, the content length and a completion flag.
 */
package com.dorvelio.xqwk.network.download;

public interface DownloadProgressListener {
	void onDownloadProgress(long bytesRead, long contentLength, boolean done);
}
