/*
 * Wraps a list of IP address strings in a field named IP. getIpList returns that same list object,
 * so changes to it show through.
 */
package com.peldetro.ideallecturer.model;

import java.util.List;

public class ResponseIpList {

	/*
	 * 	"IP":["192.168.22.d","192.168.3.1"]
	 */
	private List<String> IP = null;

	public ResponseIpList(List<String> ipList) {
		this.IP = ipList;
	}

	public List<String> getIpList() {
		return IP;
	}

	public void setIpList(List<String> ipList) {
		this.IP = ipList;
	}
}
