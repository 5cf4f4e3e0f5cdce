package com.pelriren.c4netLib.transport;

/**
 * 
 * Transport http client. This interface hides the http connection logic from the C4Net library.
 * <br><br>
 * Users of the C4Net library must implement a http client class that implements this interface.
 *  
 */
public interface Transport {
	/**
	 * Returns the response body; callers treat a null or empty body as a connection failure.
	 */
	public String post(String url, String json);
}
