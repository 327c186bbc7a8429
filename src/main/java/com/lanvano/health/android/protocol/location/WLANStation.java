/*
 * Public holder for one Wi-Fi station's MAC, SSID and sign string.
 */
package com.lanvano.health.android.protocol.location;

public class WLANStation {
	public String mac;
	public String Ssid;
	public String sign;
}
