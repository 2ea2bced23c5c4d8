/*
 * Plain holder for the outcome of a license key activation: the web response code and its
 * description, whether the key is active, and a text describing that state. It does no parsing or
 * checks; values arrive through the four-argument constructor or the setters.
 */
package com.norrilin.mobilesdk;

public class LicenseActivationDetails {

	private String webResponseDescription;
	private String isLicenseKeyActivatedDescscription;
	/**
	 * Numeric here, while LicenseDetails keeps its web response code as a String.
	 */
	private int webResponseCode;
	private boolean isLicenseKeyActivated;

	/**
	 * Leaves both strings null, the code 0 and the flag false until setters run.
	 */
	public LicenseActivationDetails(){}
	
	public LicenseActivationDetails(String webResponseDescription,
			String isLicenseKeyActivatedDescscription, int webResponseCode,
			boolean isLicenseKeyActivated) {
		super();
		this.webResponseDescription = webResponseDescription;
		this.isLicenseKeyActivatedDescscription = isLicenseKeyActivatedDescscription;
		this.webResponseCode = webResponseCode;
		this.isLicenseKeyActivated = isLicenseKeyActivated;
	}

	public String getWebResponseDescription() {
		return webResponseDescription;
	}

	public void setWebResponseDescription(String webResponseDescription) {
		this.webResponseDescription = webResponseDescription;
	}

	public String getIsLicenseKeyActivatedDescscription() {
		return isLicenseKeyActivatedDescscription;
	}

	public void setIsLicenseKeyActivatedDescscription(
			String isLicenseKeyActivatedDescscription) {
		this.isLicenseKeyActivatedDescscription = isLicenseKeyActivatedDescscription;
	}

	public int getWebResponseCode() {
		return webResponseCode;
	}

	public void setWebResponseCode(int webResponseCode) {
		this.webResponseCode = webResponseCode;
	}

	public boolean isIsLicenseKeyActivated() {
		return isLicenseKeyActivated;
	}

	public void setIsLicenseKeyActivated(boolean isLicenseKeyActivated) {
		this.isLicenseKeyActivated = isLicenseKeyActivated;
	}

}
