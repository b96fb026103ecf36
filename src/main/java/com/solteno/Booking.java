package com.solteno;

/**
 * One row of the bookings table: the user's credentials and whether a booking is active.
 */
public class Booking {

	private String name;
	private String pass;
	private String status;

	public Booking(String name, String pass, String status) {
		this.name = name;
		this.pass = pass;
		this.status = status;
	}

	public String getName() {
		return name;
	}

	public String getPass() {
		return pass;
	}

	public String getStatus() {
		return status;
	}
}
