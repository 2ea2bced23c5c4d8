/*
 * Plain holder for what the service reports about a license account: who owns it, authorization
 * and web response codes and messages, whether the key is activated, which document kinds are
 * allowed, and a process string for four of them. Every field starts at null or false and changes
 * only through its setter or through Factory.copy, which builds an independent duplicate field by
 * field.
 */
package com.norrilin.mobilesdk;

public class LicenseDetails {
	
	private String customerName;
	private String companyName;
	private String softwareProvider;
	private String email;
	/**
	 * Read through accountStatus(), which lacks the get or is prefix that the other getters carry.
	 */
	private boolean accountStatus;
	private boolean addressVerification;
	private String responseCodeAuthorization;
	private String responseMessageAuthorization;
	/**
	 * Kept as a String here, while LicenseActivationDetails stores its web response code as an
	 * int, so moving a value between the two needs a conversion.
	 */
	private String webResponseCode;
	private String webResponseDescription;
	private boolean licenseKeyActivated;
	/**
	 * Each allowed flag defaults to false, so a feature reads as not allowed until its setter is
	 * called with true.
	 */
	private boolean barcodeAllowed;
	private boolean driversLicenseAllowed;
	private boolean passportAllowed;
	private boolean insuranceAllowed;
	private boolean assureIDAllowed;
	private boolean facialAllowed;
	/**
	 * Process strings are stored exactly as given with no parsing, and each stays null until set.
	 */
	private String driversLicenseProcesses;
	private String insuranceProcesses;
	private String passportProcesses;
	private String barcodeProcesses;
	
	/**
	 * The only constructor; it assigns nothing, so a fresh object has null strings and false
	 * flags.
	 */
	public LicenseDetails(){}

	public boolean accountStatus() {
		return accountStatus;
	}

	public void setAccountStatus(boolean accountStatus) {
		this.accountStatus = accountStatus;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getSoftwareProvider() {
		return softwareProvider;
	}

	public void setSoftwareProvider(String softwareProvider) {
		this.softwareProvider = softwareProvider;
	}

	public boolean isAddressVerification() {
		return addressVerification;
	}

	public void setAddressVerification(boolean addressVerification) {
		this.addressVerification = addressVerification;
	}

	public String getResponseCodeAuthorization() {
		return responseCodeAuthorization;
	}

	public void setResponseCodeAuthorization(String responseCodeAuthorization) {
		this.responseCodeAuthorization = responseCodeAuthorization;
	}

	public String getResponseMessageAuthorization() {
		return responseMessageAuthorization;
	}

	public void setResponseMessageAuthorization(String responseMessageAuthorization) {
		this.responseMessageAuthorization = responseMessageAuthorization;
	}

	public String getWebResponseCode() {
		return webResponseCode;
	}

	public void setWebResponseCode(String webResponseCode) {
		this.webResponseCode = webResponseCode;
	}

	public String getWebResponseDescription() {
		return webResponseDescription;
	}

	public void setWebResponseDescription(String webResponseDescription) {
		this.webResponseDescription = webResponseDescription;
	}

	public boolean isLicenseKeyActivated() {
		return licenseKeyActivated;
	}

	public void setLicenseKeyActivated(boolean licenseKeyActivated) {
		this.licenseKeyActivated = licenseKeyActivated;
	}

	public boolean isBarcodeAllowed() {
		return barcodeAllowed;
	}

	public void setBarcodeAllowed(boolean barcodeAllowed) {
		this.barcodeAllowed = barcodeAllowed;
	}

	public boolean isDriversLicenseAllowed() {
		return driversLicenseAllowed;
	}

	public void setDriversLicenseAllowed(boolean driversLicenseAllowed) {
		this.driversLicenseAllowed = driversLicenseAllowed;
	}

	public boolean isPassportAllowed() {
		return passportAllowed;
	}

	public void setPassportAllowed(boolean passportAllowed) {
		this.passportAllowed = passportAllowed;
	}

	public boolean isInsuranceAllowed() {
		return insuranceAllowed;
	}

	public void setInsuranceAllowed(boolean insuranceAllowed) {
		this.insuranceAllowed = insuranceAllowed;
	}

	public String getDriversLicenseProcesses() {
		return driversLicenseProcesses;
	}

	public void setDriversLicenseProcesses(String driversLicenseProcesses) {
		this.driversLicenseProcesses = driversLicenseProcesses;
	}

	public String getInsuranceProcesses() {
		return insuranceProcesses;
	}

	public void setInsuranceProcesses(String insuranceProcesses) {
		this.insuranceProcesses = insuranceProcesses;
	}

	public String getPassportProcesses() {
		return passportProcesses;
	}

	public void setPassportProcesses(String passportProcesses) {
		this.passportProcesses = passportProcesses;
	}

	public String getBarcodeProcesses() {
		return barcodeProcesses;
	}

	public void setBarcodeProcesses(String barcodeProcesses) {
		this.barcodeProcesses = barcodeProcesses;
	}

	/**
	 * @return the assureIDAllowed
	 */
	public boolean isAssureIDAllowed() {
		return assureIDAllowed;
	}

	/**
	 * @param assureIDAllowed the assureIDAllowed to set
	 */
	public void setAssureIDAllowed(boolean assureIDAllowed) {
		this.assureIDAllowed = assureIDAllowed;
	}

	public boolean isFacialAllowed() { return facialAllowed; }
	public void setFacialAllowed(boolean facialAllowed) { this.facialAllowed = facialAllowed; }

	public String getEmail() { return email; }
	public void setEmail(String email) { this.email = email; }

	/**
	 * A static nested class, so copies are made through LicenseDetails.Factory.copy without
	 * needing an instance.
	 */
	public static class Factory {
		
		/**
		 * Returns null for null input; otherwise a new object with all 21 fields copied. Strings
		 * are immutable and the rest are primitives, so the copy shares nothing that can change
		 * under it. A field added to the class must also be added here, or copies will carry its
		 * default instead.
		 */
		public static LicenseDetails copy(LicenseDetails licenseDetails){
			LicenseDetails licenseDet = null;
			if(licenseDetails!=null){
				licenseDet = new LicenseDetails();
				// Fields are read and written directly rather than through getters and setters,
				// which works because the nested class can reach the outer class's private
				// members.
				licenseDet.accountStatus = licenseDetails.accountStatus;
				licenseDet.addressVerification = licenseDetails.addressVerification;
				licenseDet.barcodeAllowed = licenseDetails.barcodeAllowed;
				licenseDet.barcodeProcesses = licenseDetails.barcodeProcesses;
				licenseDet.companyName = licenseDetails.companyName;
				licenseDet.customerName = licenseDetails.customerName;
				licenseDet.driversLicenseAllowed = licenseDetails.driversLicenseAllowed;
				licenseDet.driversLicenseProcesses = licenseDetails.driversLicenseProcesses;
				licenseDet.email = licenseDetails.email;
				licenseDet.insuranceAllowed = licenseDetails.insuranceAllowed;
				licenseDet.insuranceProcesses = licenseDetails.insuranceProcesses;
				licenseDet.licenseKeyActivated = licenseDetails.licenseKeyActivated;
				licenseDet.passportAllowed = licenseDetails.passportAllowed;
				licenseDet.passportProcesses = licenseDetails.passportProcesses;
				licenseDet.responseCodeAuthorization = licenseDetails.responseCodeAuthorization;
				licenseDet.responseMessageAuthorization = licenseDetails.responseMessageAuthorization;
				licenseDet.softwareProvider = licenseDetails.softwareProvider;
				licenseDet.webResponseCode = licenseDetails.webResponseCode;
				licenseDet.webResponseDescription = licenseDetails.webResponseDescription;
				licenseDet.facialAllowed = licenseDetails.facialAllowed;
				licenseDet.assureIDAllowed = licenseDetails.assureIDAllowed;
			}
			return licenseDet;
		}
	}

}
