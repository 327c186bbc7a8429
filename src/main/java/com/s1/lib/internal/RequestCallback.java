/*
 * Two-way outcome of a request: onSuccess with a result object, or onFail with a ServerError.
 */
package com.s1.lib.internal;

/**
 * Result of an HTTP call made through RequestExecutor, delivered on the main thread.
 */
public interface RequestCallback {

	void onSuccess(Object object);

	void onFail(ServerError error);
}
