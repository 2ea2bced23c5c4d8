/*
 * Holds the search criteria and option flags sent to getCustomer. Each field is written to the
 * JSON body under the key in its SerializedName. The class sets no rules about which fields must
 * be filled together, leaving that to the caller and the server.
 */
package com.zalleno.mobileapp.network.requestPOJO;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SearchCustomerRequest {

    /**
     * The three boolean options start false, and Gson always writes primitives, so an untouched
     * request is sent with all three flags off.
     */
    @SerializedName("AddCoDocument")
    @Expose
    private boolean addCoDocument;

    /**
     * CustomerId, DealerId and SalesRepId are ints that read 0, and are sent as 0, until set.
     */
    @SerializedName("CustomerId")
    @Expose
    private int  customerId;

    @SerializedName("DealerId")
    @Expose
    private int dealerId;

    /**
     * DealerKey is a string sent beside the numeric DealerId; nothing in this class links the two.
     */
    @SerializedName("DealerKey")
    @Expose
    private String dealerKey;

    /**
     * Text filters left null are omitted from the JSON under Gson's default settings, so only the
     * filters actually set are sent.
     */
    @SerializedName("Email")
    @Expose
    private String email;

    @SerializedName("FirstName")
    @Expose
    private String firstName;

    @SerializedName("LastName")
    @Expose
    private String lastName;

    @SerializedName("LicenseNumber")
    @Expose
    private String licenseNumber;

    @SerializedName("Phone")
    @Expose
    private String phone;

    @SerializedName("SalesRepId")
    @Expose
    private int salesRepId;

    /**
     * SalesRepType is free text, with no fixed set of values defined here.
     */
    @SerializedName("SalesRepType")
    @Expose
    private String salesRepType;

    @SerializedName("SendFaceImage")
    @Expose
    private boolean sendFaceImage;

    @SerializedName("ViewAllDeals")
    @Expose
    private boolean viewAllDeals;

    public boolean getAddCoDocument() {
        return addCoDocument;
    }

    public int getCustomerId() {
        return customerId;
    }

    public int getDealerId() {
        return dealerId;
    }

    public String getDealerKey() {
        return dealerKey;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getLicenseNumber() {
        return licenseNumber;
    }

    public String getPhone() {
        return phone;
    }

    public int getSalesRepId() {
        return salesRepId;
    }

    public String getSalesRepType() {
        return salesRepType;
    }

    public boolean getSendFaceImage() {
        return sendFaceImage;
    }

    public boolean getViewAllDeals() {
        return viewAllDeals;
    }

    public void setAddCoDocument(boolean addCoDocument) {
        this.addCoDocument = addCoDocument;
    }

    public void setCustomerId(int customerId) {
        this.customerId = customerId;
    }

    public void setDealerId(int dealerId) {
        this.dealerId = dealerId;
    }

    public void setDealerKey(String dealerKey) {
        this.dealerKey = dealerKey;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setLicenseNumber(String licenseNumber) {
        this.licenseNumber = licenseNumber;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setSalesRepId(int salesRepId) {
        this.salesRepId = salesRepId;
    }

    public void setSalesRepType(String salesRepType) {
        this.salesRepType = salesRepType;
    }

    public void setSendFaceImage(boolean sendFaceImage) {
        this.sendFaceImage = sendFaceImage;
    }

    public void setViewAllDeals(boolean viewAllDeals) {
        this.viewAllDeals = viewAllDeals;
    }
}
