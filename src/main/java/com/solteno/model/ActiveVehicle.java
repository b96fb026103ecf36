package com.solteno.model;

/**
 * One vehicle on shift, as the server lists it. Field names are the reply's keys.
 */
public class ActiveVehicle {
	public int IdVehicle;
	public int VehicleNumber;
	public int IdDriver;
	public int TargetsInProcessCount;
	public int Status;
	public String DriverName;
	public String ZoneName;
	public String CurrentAddress;
	public String CurrentDestination;
}
