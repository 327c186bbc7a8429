/*
 * Plain holder of an error code and its detail text; toString prints both, e.g. ServerError[404,
 * not found].
 */
package com.s1.lib.internal;

/**
 * An error reply or a local failure. Gson fills it from a {"err_code":..,"err_detail":..} body.
 */
public class ServerError {

	public int err_code;
	public String err_detail;

	@Override
	public String toString() {
		return "ServerError[" + err_code + ", " + err_detail + "]";
	}
}
