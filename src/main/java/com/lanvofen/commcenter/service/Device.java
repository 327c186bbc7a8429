/*
 * Holds a device record whose port list is searched for the TCP control port by getControlPort.
 */
package com.lanvofen.commcenter.service;

import android.text.TextUtils;

import java.util.List;

public class Device {

	public String sn;
	public String ip;
	public int updateFlag;
	public String tipUrl;
	public String updateUrl;
	public List<Port> ports;
	
	static public class Port {
		public String value;
		public String protocol;
		public String apply;
	}
	
	/**
	 * Returns the value of the first port whose apply is exactly "CONTROL" and protocol exactly
	 * "TCP", with a non-empty value; the comparisons are case-sensitive.
	 */
	public String getControlPort() {
	    if(ports != null && !ports.isEmpty()) {
	        for(Port port : this.ports) {
	            if(!TextUtils.isEmpty(port.apply) && port.apply.equals("CONTROL")) {
	                if(!TextUtils.isEmpty(port.protocol) && port.protocol.equals("TCP")) {
	                    if(!TextUtils.isEmpty(port.value)) {
	                        return port.value;
	                    }
	                }
	            }
	        }
	    }
        // Returns the string "-1", not null, when no port matched or the list is null or empty.
        return "-1";
	    
	}
}
