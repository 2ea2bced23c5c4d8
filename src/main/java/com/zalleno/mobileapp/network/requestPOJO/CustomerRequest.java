/*
 * Holds one customer's full record as the JSON object placed under Customer in an
 * AddCustomerRequest. It only carries data: setters store values unchanged and getters return
 * them, with no validation, trimming or formatting. Callers must therefore supply every value in
 * the form the server expects.
 */
package com.zalleno.mobileapp.network.requestPOJO;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CustomerRequest {


    @SerializedName("Address")
    @Expose
    private String address;

    @SerializedName("City")
    @Expose
    private String city;

    /**
     * Like every int field here, this reads 0 until set, and Gson writes that 0 rather than
     * leaving the key out, so the server cannot tell an unset value from zero.
     */
    @SerializedName("CoBuyerCustomerId")
    @Expose
    private int coBuyerCustomerId;

    @SerializedName("Country")
    @Expose
    private String country;

    /**
     * The customer's own id goes in the same body used to create a customer; nothing in this class
     * requires it to be zero or nonzero for an add.
     */
    @SerializedName("CustomerId")
    @Expose
    private int customerId;

    /**
     * DateAdded and the DOB, DOE and DOI fields below are plain strings, so their date format is
     * whatever the caller writes; no parsing or checking happens here.
     */
    @SerializedName("DateAdded")
    @Expose
    private String dateAdded;

    @SerializedName("DealerId")
    @Expose
    private int dealerId;

    @SerializedName("DOB")
    @Expose
    private String dob;

    @SerializedName("DOE")
    @Expose
    private String doe;

    @SerializedName("DOI")
    @Expose
    private String doi;

    /**
     * Strings left null are dropped from the JSON under Gson's default settings, unlike the int
     * fields, which are always sent.
     */
    @SerializedName("Email")
    @Expose
    private String email;

    @SerializedName("FirstName")
    @Expose
    private String firstName;

    /**
     * FraudStatus is sent as a bare int; the meaning of each value is not defined in this class.
     */
    @SerializedName("FraudStatus")
    @Expose
    private int fraudStatus;

    /**
     * Four separate phone keys are kept: HomePhone, MobilePhone, Phone and WorkPhone. Setting one
     * never fills another, so a number set only through setPhone leaves the other three null.
     */
    @SerializedName("HomePhone")
    @Expose
    private String homePhone;

    @SerializedName("LastName")
    @Expose
    private String lastName;

    @SerializedName("LicenseNumber")
    @Expose
    private String licenseNumber;

    @SerializedName("MiddleName")
    @Expose
    private String middleName;

    @SerializedName("MobilePhone")
    @Expose
    private String mobilePhone;

    /**
     * NewUsed is a free string with no fixed set of allowed values here.
     */
    @SerializedName("NewUsed")
    @Expose
    private String newUsed;

    @SerializedName("Phone")
    @Expose
    private String phone;

    /**
     * SalesRepId and SalesRepName are set separately, so keeping the name in step with the id is
     * left to the caller.
     */
    @SerializedName("SalesRepId")
    @Expose
    private int salesRepId;

    @SerializedName("SalesRepName")
    @Expose
    private String salesRepName;

    @SerializedName("Source")
    @Expose
    private String source;

    @SerializedName("State")
    @Expose
    private String state;

    @SerializedName("StockNumber")
    @Expose
    private String stockNumber;

    /**
     * UserName is its own key, separate from the FirstName, MiddleName and LastName keys, and is
     * not derived from them.
     */
    @SerializedName("UserName")
    @Expose
    private String userName;

    @SerializedName("WorkPhone")
    @Expose
    private String workPhone;

    @SerializedName("Zip")
    @Expose
    private String zip;

    /**
     * Getters hand back exactly what was stored: a never-set String comes back null and a
     * never-set int comes back 0.
     */
    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public int getCoBuyerCustomerId() {
        return coBuyerCustomerId;
    }

    public String getCountry() {
        return country;
    }

    public int getCustomerId() {
        return customerId;
    }

    public String getDateAdded() {
        return dateAdded;
    }

    public int getDealerId() {
        return dealerId;
    }

    public String getDob() {
        return dob;
    }

    public String getDoe() {
        return doe;
    }

    public String getDoi() {
        return doi;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    public int getFraudStatus() {
        return fraudStatus;
    }

    public String getHomePhone() {
        return homePhone;
    }

    public String getLastName() {
        return lastName;
    }

    public String getLicenseNumber() {
        return licenseNumber;
    }

    public String getMiddleName() {
        return middleName;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public String getNewUsed() {
        return newUsed;
    }

    public String getPhone() {
        return phone;
    }

    public int getSalesRepId() {
        return salesRepId;
    }

    public String getSalesRepName() {
        return salesRepName;
    }

    public String getSource() {
        return source;
    }

    public String getState() {
        return state;
    }

    public String getStockNumber() {
        return stockNumber;
    }

    public String getUserName() {
        return userName;
    }

    public String getWorkPhone() {
        return workPhone;
    }

    public String getZip() {
        return zip;
    }

    /**
     * Setters overwrite the stored value without checks, so when a field is set twice only the
     * last value is sent.
     */
    public void setAddress(String address) {
        this.address = address;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCoBuyerCustomerId(int coBuyerCustomerId) {
        this.coBuyerCustomerId = coBuyerCustomerId;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCustomerId(int customerId) {
        this.customerId = customerId;
    }

    public void setDateAdded(String dateAdded) {
        this.dateAdded = dateAdded;
    }

    public void setDealerId(int dealerId) {
        this.dealerId = dealerId;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public void setDoe(String doe) {
        this.doe = doe;
    }

    public void setDoi(String doi) {
        this.doi = doi;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setFraudStatus(int fraudStatus) {
        this.fraudStatus = fraudStatus;
    }

    public void setHomePhone(String homePhone) {
        this.homePhone = homePhone;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setLicenseNumber(String licenseNumber) {
        this.licenseNumber = licenseNumber;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public void setNewUsed(String newUsed) {
        this.newUsed = newUsed;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setSalesRepId(int salesRepId) {
        this.salesRepId = salesRepId;
    }

    public void setSalesRepName(String salesRepName) {
        this.salesRepName = salesRepName;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setStockNumber(String stockNumber) {
        this.stockNumber = stockNumber;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setWorkPhone(String workPhone) {
        this.workPhone = workPhone;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }
}
