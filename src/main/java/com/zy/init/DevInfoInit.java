/*
 * Plain holder for one device's connection fields and URLs.
 */
package com.zy.init;

public class DevInfoInit {

	public String host;
	public String name;
	public String password;
	public String url;
	public String user;
	public int port;
	public int id;
	public String Baseurl;
}
