/*
 * Hands out packet sequence numbers from static counters, one for packet headers and one for login
 * packets. The last login value is kept so a logout packet can reuse it.
 */
package com.lanvofen.commcenter.protocol;

public class Increaser {

	private static short increase = 0;

	private static short increase_login = 0;

	private static short last_login = 0;

	private static final int MAX_INCREASE = 65535;

	public static short increase() {
		short lastIncrease = increase;
		if (lastIncrease >= MAX_INCREASE) {
			lastIncrease = 0;
			return lastIncrease;
		} else {
			return increase++;
		}

	}

	public static short increase_login() {
		short lastIncrease = increase_login;
		if (lastIncrease >= MAX_INCREASE) {
			lastIncrease = 0;
			return lastIncrease;
		} else {
			// This is recorded before the increment, so getLastLoginIncrease returns the id just
			// handed out.
			last_login = increase_login;
			return increase_login++;
		}

	}

	public static short getLastLoginIncrease() {
		return last_login;
	}
}
