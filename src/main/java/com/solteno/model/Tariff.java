package com.solteno.model;

/**
 * The dispatch server's default tariff. The prices are public fields as well, the same values the
 * setters store; everything stays 0 or null when the server could not be asked.
 */
public class Tariff {
	public double startFee;
	public double priceKm;
	public double waitTimeHour;
	private int idTariff;
	private String tariffName;
	private boolean isDefault;

	public void setIdTariff(int idTariff) {
		this.idTariff = idTariff;
	}

	public void setTariffName(String tariffName) {
		this.tariffName = tariffName;
	}

	public double getStartFee() {
		return startFee;
	}

	public void setStartFee(double startFee) {
		this.startFee = startFee;
	}

	/**
	 * Price per kilometre.
	 */
	public double getPriceKm() {
		return priceKm;
	}

	public void setPriceKm(double priceKm) {
		this.priceKm = priceKm;
	}

	/**
	 * Price per hour of waiting.
	 */
	public double getWaitTimeHour() {
		return waitTimeHour;
	}

	public void setWaitTimeHour(double waitTimeHour) {
		this.waitTimeHour = waitTimeHour;
	}

	public void setDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}
}
