/*
 * Immutable pair of a status (OK, ERROR or CANCEL) and an untyped message; both are fixed at
 * construction and only read afterwards.
 */
package com.s1.lib.plugin;

/**
 * What a plugin hands back to its PluginResultHandler: a status and the data that goes with it.
 */
public class PluginResult {

	public enum Status {
		OK, ERROR, CANCEL
	}

	private final Status mStatus;
	private final Object mMessage;

	public PluginResult(Status status, Object message) {
		mStatus = status;
		mMessage = message;
	}

	public Status getStatus() {
		return mStatus;
	}

	public Object getMessage() {
		return mMessage;
	}
}
