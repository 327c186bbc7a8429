package com.s1.lib.request;

/**
 * Asked by BaseRequest.makeRequest after a request timed out or failed with an exception.
 */
public interface RetryInterface {

	/**
	 * @param retryCount the number of the retry about to be made, from 1
	 * @return true to send the request again
	 */
	boolean shouldRetry(int retryCount, BaseResponse failed);
}
