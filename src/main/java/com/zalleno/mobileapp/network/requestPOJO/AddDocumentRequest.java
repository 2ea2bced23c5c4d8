/*
 * Body for addDocument, tying one Base64-encoded file to a customer, a dealer and a user by their
 * integer ids.
 */
package com.zalleno.mobileapp.network.requestPOJO;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AddDocumentRequest {

    /**
     * The int ids read 0 when never set, and Gson still writes that 0, so an unset id is sent
     * rather than omitted.
     */
    @SerializedName("CustomerId")
    @Expose
    private int customerId;

    @SerializedName("DealerId")
    @Expose
    private int dealerId;

    @SerializedName("Description")
    @Expose
    private String description;

    /**
     * Base64 turns every 3 bytes into 4 characters, so a 3 MB file becomes a 4 MB string held in
     * this field.
     */
    @SerializedName("DocumentBase64String")
    @Expose
    private String documentBase64String;

    /**
     * DocumentType is free text; nothing here checks it against the encoded content.
     */
    @SerializedName("DocumentType")
    @Expose
    private String documentType;

    @SerializedName("UserId")
    @Expose
    private int userId;

    public int getCustomerId() {
        return customerId;
    }

    public int getDealerId() {
        return dealerId;
    }

    public String getDescription() {
        return description;
    }

    public String getDocumentBase64String() {
        return documentBase64String;
    }

    public String getDocumentType() {
        return documentType;
    }

    public int getUserId() {
        return userId;
    }

    public void setCustomerId(int customerId) {
        this.customerId = customerId;
    }

    public void setDealerId(int dealerId) {
        this.dealerId = dealerId;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDocumentBase64String(String documentBase64String) {
        this.documentBase64String = documentBase64String;
    }

    public void setDocumentType(String documentType) {
        this.documentType = documentType;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
