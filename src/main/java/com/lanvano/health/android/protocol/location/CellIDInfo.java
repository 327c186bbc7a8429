/*
 * Public holder for one cell tower's codes, radio type, coordinates and sign string; the strings
 * start null.
 */
package com.lanvano.health.android.protocol.location;

public class CellIDInfo {
	public String cellid = null;
	public String mnc = null;//移动网络代码
	public String mcc = null;//移动国家代码
	public String lac = null;//位置区域码
	public String radioType = null;//手机无线网络类型
	public double lng;
	public double lat;
	public String sign = null;
}
