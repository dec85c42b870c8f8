package com.iflytek.commonbizhelper.download.downloadrequest;

/**
 * Receives a response body chunk by chunk and writes it out.
 */
public interface ResponseSink {
	/**
	 * @param resume true appends to what is already on disk (a 206 answer to a Range request)
	 */
	void openOutput(boolean resume);

	/**
	 * @param size bytes of buffer to write
	 * @param totalBytes length of this response's body
	 */
	int writeChunk(byte[] buffer, long size, long totalBytes);

	void closeStream();
}
