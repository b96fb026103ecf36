/*
 * Plain holder for one order-history entry: street, integer status and dispatch time, with public
 * fields and matching getters and setters.
 */
package com.solteno;

import java.util.Date;

public class AppUserOrderHistoryItem
{
	public String Street;
	public int Status;
	public Date DispatchAt;
	
	
	public String getStreet() {
		return Street;
	}

	public void setStreet(String street) {
		this.Street = street;
	}

	public int getStatus() {
		return Status;
	}

	public void setStatus(int status) {
		this.Status = status;
	}

	public Date getDispatchAt() {
		return DispatchAt;
	}

	public void setDispatchAt(Date dispatchAt) {
		this.DispatchAt = dispatchAt;
	}
}
