package com.mw.commonutils;

/**
 * Result of an MWHttpConnection. Exactly one of these is called per fetch, on the main thread.
 */
public interface MWHttpCallback {
	void connectionFailed(MWHttpConnection connection, int responseCode, String responseMessage);

	void connectionSuccessful(MWHttpConnection connection, byte[] response, int length);

	void connectionSuccessful(MWHttpConnection connection, String response);
}
