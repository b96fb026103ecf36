package com.solteno.util;

/**
 * Another dispatch server that orders for some units go to. Field names are the server's reply
 * keys; ConnectionUrl is a bare host[:port].
 */
public class AlternateHost {
	public boolean IsEnabled;
	public int IdAlternateHost;
	public String ConnectionUrl;
}
