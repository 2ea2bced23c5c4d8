/*
 * Holds a server reply made of user and dealer identity fields, many numeric and boolean flags, a
 * security token string and a QR code string, plus the status fields of BaseResponse. The fields
 * mix int flags and boolean flags, and each Java type must match the JSON type the server sends
 * for that key. Switching a key from one kind to the other therefore means changing its field,
 * getter and setter together.
 */
package com.zalleno.mobileapp.network.responsepojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Serializable is already inherited from BaseResponse, so listing it again has no extra effect.
 */
public class LoginResponse extends BaseResponse implements Serializable{

    /**
     * Int flags such as bureauProvider, confirmed, creditParkedFlag and disableOverride accept any
     * whole JSON number that fits in an int. Nothing here limits them to 0 and 1 or to any other
     * set.
     */
    @SerializedName("bureauProvider")
    @Expose
    private int bureauProvider;
    /**
     * An int code; this class attaches no meaning to its values.
     */
    @SerializedName("coBuyerLevel")
    @Expose
    private int coBuyerLevel;
    @SerializedName("confirmed")
    @Expose
    private int confirmed;
    @SerializedName("creditParkedFlag")
    @Expose
    private int creditParkedFlag;
    /**
     * A separate key from CustomerResponse's dealerId, and no code here compares the two.
     */
    @SerializedName("dealerId")
    @Expose
    private int dealerId;
    /**
     * Kept as the raw string received and not validated here.
     */
    @SerializedName("dealerKey")
    @Expose
    private String dealerKey;
    /**
     * dealerName, email, firstName, lastName and userName are kept as sent and read null when
     * their keys are absent.
     */
    @SerializedName("dealerName")
    @Expose
    private String dealerName;
    @SerializedName("disableOverride")
    @Expose
    private int disableOverride;
    @SerializedName("email")
    @Expose
    private String email;
    /**
     * emailRequired and the other *Required booleans (homePhone, mobilePhone, newUsed, stock and
     * workPhone) are independent keys. Each one left out of the JSON reads false.
     */
    @SerializedName("emailRequired")
    @Expose
    private boolean emailRequired;
    @SerializedName("excludeCreditScores")
    @Expose
    private boolean excludeCreditScores;
    @SerializedName("firstName")
    @Expose
    private String firstName;
    /**
     * govoFacFlag is a boolean while stipsFlag and viewAllDocsFlag are ints, so the Flag suffix
     * says nothing about the JSON type. Check each declaration before sending or mocking a value.
     */
    @SerializedName("govoFacFlag")
    @Expose
    private boolean govoFacFlag;
    @SerializedName("homePhoneRequired")
    @Expose
    private boolean homePhoneRequired;
    /**
     * An int, not a boolean, so a JSON true or false sent for this key would not parse into it.
     */
    @SerializedName("ignoreRestrictions")
    @Expose
    private int ignoreRestrictions;
    @SerializedName("isMFAEnabled")
    @Expose
    private boolean isMFAEnabled;
    @SerializedName("isVerified")
    @Expose
    private boolean isVerified;
    @SerializedName("isVerifiedEmail")
    @Expose
    private boolean isVerifiedEmail;
    @SerializedName("lastName")
    @Expose
    private String lastName;
    @SerializedName("mobilePhoneRequired")
    @Expose
    private boolean mobilePhoneRequired;
    @SerializedName("newLogicFlag")
    @Expose
    private boolean newLogicFlag;
    @SerializedName("newUsedRequired")
    @Expose
    private boolean newUsedRequired;
    @SerializedName("phoneNumber")
    @Expose
    private String phoneNumber;
    /**
     * Held as opaque text; nothing here turns it into an image or parses it.
     */
    @SerializedName("qrCodeString")
    @Expose
    private String qrCodeString;
    /**
     * This int and the two String ids below are separate keys that carry different JSON types.
     */
    @SerializedName("routeone")
    @Expose
    private int routeone;
    @SerializedName("routeoneDealerId")
    @Expose
    private String routeoneDealerId;
    @SerializedName("routeoneuId")
    @Expose
    private String routeoneuId;
    @SerializedName("salesViewLicFlag")
    @Expose
    private int salesViewLicFlag;
    @SerializedName("scannerType")
    @Expose
    private int scannerType;
    /**
     * Only stored here; this class does not send it anywhere or check its form.
     */
    @SerializedName("securityToken")
    @Expose
    private String securityToken;
    @SerializedName("sendMessage")
    @Expose
    private boolean sendMessage;
    /**
     * An int rather than a boolean, so values beyond 0 and 1 pass through unchanged.
     */
    @SerializedName("sortByActivity")
    @Expose
    private int sortByActivity;
    @SerializedName("stipsFlag")
    @Expose
    private int stipsFlag;
    @SerializedName("stockRequired")
    @Expose
    private boolean stockRequired;
    /**
     * An int kept apart from userName and userType, and nothing here ties them together.
     */
    @SerializedName("userId")
    @Expose
    private int userId;
    @SerializedName("userName")
    @Expose
    private String userName;
    /**
     * Free text rather than an enum, so new values from the server pass through without error.
     */
    @SerializedName("userType")
    @Expose
    private String userType;
    /**
     * verifiedDays and verifiedScannerDays are plain int counts as sent, and an absent key reads
     * 0, the same as an explicit zero.
     */
    @SerializedName("verifiedDays")
    @Expose
    private int verifiedDays;
    @SerializedName("verifiedScannerDays")
    @Expose
    private int verifiedScannerDays;
    @SerializedName("viewAllDeals")
    @Expose
    private boolean viewAllDeals;
    @SerializedName("viewAllDocsFlag")
    @Expose
    private int viewAllDocsFlag;
    /**
     * viewAllDeals, viewInsFlag and viewLicFlag are booleans, while salesViewLicFlag and
     * viewAllDocsFlag are ints, so compare each one against its matching type.
     */
    @SerializedName("viewInsFlag")
    @Expose
    private boolean viewInsFlag;
    @SerializedName("viewLicFlag")
    @Expose
    private boolean viewLicFlag;
    @SerializedName("workPhoneRequired")
    @Expose
    private boolean workPhoneRequired;

    public int getBureauProvider() {
        return bureauProvider;
    }

    public int getCoBuyerLevel() {
        return coBuyerLevel;
    }

    public int getConfirmed() {
        return confirmed;
    }

    public int getCreditParkedFlag() {
        return creditParkedFlag;
    }

    public int getDealerId() {
        return dealerId;
    }

    public String getDealerKey() {
        return dealerKey;
    }

    public String getDealerName() {
        return dealerName;
    }

    public int getDisableOverride() {
        return disableOverride;
    }

    public String getEmail() {
        return email;
    }

    /**
     * Boolean getters in this class use the get prefix, such as getEmailRequired, unlike
     * BaseResponse.isSuccessfull(). Both forms are valid JavaBeans accessors for a boolean.
     */
    public boolean getEmailRequired() {
        return emailRequired;
    }

    public boolean getExcludeCreditScores() {
        return excludeCreditScores;
    }

    public String getFirstName() {
        return firstName;
    }

    public boolean getGovoFacFlag() {
        return govoFacFlag;
    }

    public boolean getHomePhoneRequired() {
        return homePhoneRequired;
    }

    public int getIgnoreRestrictions() {
        return ignoreRestrictions;
    }

    public boolean getIsMFAEnabled() {
        return isMFAEnabled;
    }

    public boolean getIsVerified() {
        return isVerified;
    }

    public boolean getIsVerifiedEmail() {
        return isVerifiedEmail;
    }

    public String getLastName() {
        return lastName;
    }

    public boolean getMobilePhoneRequired() {
        return mobilePhoneRequired;
    }

    public boolean getNewLogicFlag() {
        return newLogicFlag;
    }

    public boolean getNewUsedRequired() {
        return newUsedRequired;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getQrCodeString() {
        return qrCodeString;
    }

    public int getRouteone() {
        return routeone;
    }

    public String getRouteoneDealerId() {
        return routeoneDealerId;
    }

    public String getRouteoneuId() {
        return routeoneuId;
    }

    public int getSalesViewLicFlag() {
        return salesViewLicFlag;
    }

    public int getScannerType() {
        return scannerType;
    }

    /**
     * Returns the token exactly as parsed, or null when the reply had no securityToken key.
     */
    public String getSecurityToken() {
        return securityToken;
    }

    public boolean getSendMessage() {
        return sendMessage;
    }

    public int getSortByActivity() {
        return sortByActivity;
    }

    public int getStipsFlag() {
        return stipsFlag;
    }

    public boolean getStockRequired() {
        return stockRequired;
    }

    public int getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserType() {
        return userType;
    }

    /**
     * Returns 0 both when the server sent 0 and when the key was missing.
     */
    public int getVerifiedDays() {
        return verifiedDays;
    }

    public int getVerifiedScannerDays() {
        return verifiedScannerDays;
    }

    public boolean getViewAllDeals() {
        return viewAllDeals;
    }

    public int getViewAllDocsFlag() {
        return viewAllDocsFlag;
    }

    public boolean getViewInsFlag() {
        return viewInsFlag;
    }

    public boolean getViewLicFlag() {
        return viewLicFlag;
    }

    public boolean getWorkPhoneRequired() {
        return workPhoneRequired;
    }

    /**
     * Setters build or change instances by hand. Gson bypasses them, so checks added here would
     * not affect parsed replies.
     */
    public void setBureauProvider(int bureauProvider) {
        this.bureauProvider = bureauProvider;
    }

    public void setCoBuyerLevel(int coBuyerLevel) {
        this.coBuyerLevel = coBuyerLevel;
    }

    public void setConfirmed(int confirmed) {
        this.confirmed = confirmed;
    }

    public void setCreditParkedFlag(int creditParkedFlag) {
        this.creditParkedFlag = creditParkedFlag;
    }

    public void setDealerId(int dealerId) {
        this.dealerId = dealerId;
    }

    public void setDealerKey(String dealerKey) {
        this.dealerKey = dealerKey;
    }

    public void setDealerName(String dealerName) {
        this.dealerName = dealerName;
    }

    public void setDisableOverride(int disableOverride) {
        this.disableOverride = disableOverride;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setEmailRequired(boolean emailRequired) {
        this.emailRequired = emailRequired;
    }

    public void setExcludeCreditScores(boolean excludeCreditScores) {
        this.excludeCreditScores = excludeCreditScores;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setGovoFacFlag(boolean govoFacFlag) {
        this.govoFacFlag = govoFacFlag;
    }

    public void setHomePhoneRequired(boolean homePhoneRequired) {
        this.homePhoneRequired = homePhoneRequired;
    }

    public void setIgnoreRestrictions(int ignoreRestrictions) {
        this.ignoreRestrictions = ignoreRestrictions;
    }

    public void setIsMFAEnabled(boolean isMFAEnabled) {
        this.isMFAEnabled = isMFAEnabled;
    }

    public void setIsVerified(boolean isVerified) {
        this.isVerified = isVerified;
    }

    public void setIsVerifiedEmail(boolean isVerifiedEmail) {
        this.isVerifiedEmail = isVerifiedEmail;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setMobilePhoneRequired(boolean mobilePhoneRequired) {
        this.mobilePhoneRequired = mobilePhoneRequired;
    }

    public void setNewLogicFlag(boolean newLogicFlag) {
        this.newLogicFlag = newLogicFlag;
    }

    public void setNewUsedRequired(boolean newUsedRequired) {
        this.newUsedRequired = newUsedRequired;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setQrCodeString(String qrCodeString) {
        this.qrCodeString = qrCodeString;
    }

    public void setRouteone(int routeone) {
        this.routeone = routeone;
    }

    public void setRouteoneDealerId(String routeoneDealerId) {
        this.routeoneDealerId = routeoneDealerId;
    }

    public void setRouteoneuId(String routeoneuId) {
        this.routeoneuId = routeoneuId;
    }

    public void setSalesViewLicFlag(int salesViewLicFlag) {
        this.salesViewLicFlag = salesViewLicFlag;
    }

    public void setScannerType(int scannerType) {
        this.scannerType = scannerType;
    }

    /**
     * Overwrites the stored token with no check, so passing null clears it.
     */
    public void setSecurityToken(String securityToken) {
        this.securityToken = securityToken;
    }

    public void setSendMessage(boolean sendMessage) {
        this.sendMessage = sendMessage;
    }

    public void setSortByActivity(int sortByActivity) {
        this.sortByActivity = sortByActivity;
    }

    public void setStipsFlag(int stipsFlag) {
        this.stipsFlag = stipsFlag;
    }

    public void setStockRequired(boolean stockRequired) {
        this.stockRequired = stockRequired;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public void setVerifiedDays(int verifiedDays) {
        this.verifiedDays = verifiedDays;
    }

    public void setVerifiedScannerDays(int verifiedScannerDays) {
        this.verifiedScannerDays = verifiedScannerDays;
    }

    public void setViewAllDeals(boolean viewAllDeals) {
        this.viewAllDeals = viewAllDeals;
    }

    public void setViewAllDocsFlag(int viewAllDocsFlag) {
        this.viewAllDocsFlag = viewAllDocsFlag;
    }

    public void setViewInsFlag(boolean viewInsFlag) {
        this.viewInsFlag = viewInsFlag;
    }

    public void setViewLicFlag(boolean viewLicFlag) {
        this.viewLicFlag = viewLicFlag;
    }

    public void setWorkPhoneRequired(boolean workPhoneRequired) {
        this.workPhoneRequired = workPhoneRequired;
    }
}
