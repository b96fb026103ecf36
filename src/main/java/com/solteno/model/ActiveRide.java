package com.solteno.model;

/**
 * One order a driver is handling, as the server lists it. Field names are the reply's keys.
 */
public class ActiveRide {
	public int IdTarget;
	public String Address;
	public String Destination;
	public int NumberOfCustomers;
	public double Price;
	public int Status;
}
