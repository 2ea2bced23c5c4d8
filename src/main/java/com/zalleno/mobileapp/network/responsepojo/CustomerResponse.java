/*
 * Maps one customer record from JSON. Each field reads the key named in its @SerializedName, and
 * Gson sets the fields straight by reflection. The class does not extend BaseResponse, so it has
 * no status fields and serves only as data. Nested documents arrive as DocumentResponse objects,
 * which in turn hold their pages.
 */
package com.zalleno.mobileapp.network.responsepojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class CustomerResponse implements Serializable {

    @SerializedName("address")
    @Expose
    private String address;
    @SerializedName("city")
    @Expose
    private String city;
    /**
     * Held as an int, so a missing coBuyerCustomerId and an explicit 0 both read 0, and code
     * reading it cannot tell the two apart.
     */
    @SerializedName("coBuyerCustomerId")
    @Expose
    private int coBuyerCustomerId;
    @SerializedName("country")
    @Expose
    private String country;
    @SerializedName("customerId")
    @Expose
    private int customerId;
    /**
     * dateAdded, like dob, doe and doi below, is kept as the raw text the server sent. Nothing
     * here parses it, so any format check belongs to the code that reads it.
     */
    @SerializedName("dateAdded")
    @Expose
    private String dateAdded;
    @SerializedName("dealerId")
    @Expose
    private int dealerId;
    @SerializedName("dob")
    @Expose
    private String dob;
    /**
     * Each JSON array element becomes a DocumentResponse. A null here means the key was absent,
     * while an empty list means the server sent an empty array.
     */
    @SerializedName("documents")
    @Expose
    private List<DocumentResponse> documents;
    @SerializedName("doe")
    @Expose
    private String doe;
    @SerializedName("doi")
    @Expose
    private String doi;
    @SerializedName("email")
    @Expose
    private String email;
    @SerializedName("firstName")
    @Expose
    private String firstName;
    /**
     * An int code taken as sent; this class checks no range and gives no meaning to its values.
     */
    @SerializedName("fraudStatus")
    @Expose
    private int fraudStatus;
    /**
     * homePhone, mobilePhone, phone and workPhone are four separate keys, and a value in one is
     * never copied to another here.
     */
    @SerializedName("homePhone")
    @Expose
    private String homePhone;
    @SerializedName("lastName")
    @Expose
    private String lastName;
    @SerializedName("licenseNumber")
    @Expose
    private String licenseNumber;
    @SerializedName("middleName")
    @Expose
    private String middleName;
    @SerializedName("mobilePhone")
    @Expose
    private String mobilePhone;
    /**
     * Free text as sent; this class does not restrict it to any set of values.
     */
    @SerializedName("newUsed")
    @Expose
    private String newUsed;
    @SerializedName("phone")
    @Expose
    private String phone;
    /**
     * salesRepId and salesRepName come from separate keys, and nothing here keeps them consistent
     * with each other.
     */
    @SerializedName("salesRepId")
    @Expose
    private int salesRepId;
    @SerializedName("salesRepName")
    @Expose
    private String salesRepName;
    @SerializedName("source")
    @Expose
    private String source;
    @SerializedName("state")
    @Expose
    private String state;
    @SerializedName("stockNumber")
    @Expose
    private String stockNumber;
    @SerializedName("userName")
    @Expose
    private String userName;
    @SerializedName("workPhone")
    @Expose
    private String workPhone;
    /**
     * Kept as text, so the characters come back exactly as the server sent them, leading zeros
     * included.
     */
    @SerializedName("zip")
    @Expose
    private String zip;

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

    /**
     * Returns the stored list itself, not a copy, so changes a caller makes to it show up in this
     * object.
     */
    public List<DocumentResponse> getDocuments() {
        return documents;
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
     * Setters let other code build or alter an instance by hand. Gson does not call them when
     * parsing, so logic added here would not run on server data.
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

    public void setDocuments(List<DocumentResponse> documents) {
        this.documents = documents;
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
