/*
 * Holds a host address and an optional port, given separately or parsed from a host:port string,
 * and rebuilds the pair with getUrl; a port that is missing or not numeric stays null.
 */
package com.netease.plugin.webcontainer.utils;

/**
 * API地址包括端口号
 */
public class Server {
	private String address;
	private Integer port = null;

	public Server() {
	}

	/**
	 * build from spec
	 * @param spec eg: abc.com:8080
	 */
	public Server(String spec) {
		// Splits on every colon: "abc.com:8080" gives port 8080, "abc.com" leaves the port null,
		// and anything after a second colon is ignored.
		String[] ap = spec.split(":");

		this.address = ap[0];
		if (ap.length > 1) {
			try {
				this.port = Integer.parseInt(ap[1]);
			} catch (Exception e) {
			}
		}
	}

	public Server(String address, int port){
		this.address = address;
		this.port = port;
	}

	public Server(String address, String port) {
		this.address = address;

		if (!Tools.isEmpty(port)) {
			try {
				this.port = Integer.parseInt(port);
			} catch (Exception e) {
			}
		}
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public Integer getPort() {
		// An unset port reads as 80 here, while getUrl leaves it out.
		return port != null ? port : 80;
	}

	public void setPort(Integer port) {
		this.port = port;
	}

	public String getUrl() {
		if (address == null) {
			return null;
		}

		// For example, address "abc.com" with port 8080 gives "abc.com:8080", and with a null port
		// just "abc.com".
		return port != null ? address + ":" + port : address;
	}
}
