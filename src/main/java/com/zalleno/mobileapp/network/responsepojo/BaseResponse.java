/*
 * Carries the four status fields shared by AuthorizedDocumentResponse, DealerSettingsResponse and
 * LoginResponse, which extend it so Gson fills these keys alongside their own. Gson writes the
 * fields directly by reflection, so the getters and setters play no part in parsing.
 */
package com.zalleno.mobileapp.network.responsepojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BaseResponse implements Serializable {

    @SerializedName("errorMessage")
    @Expose
    private String errorMessage;

    @SerializedName("statusCode")
    @Expose
    private int statusCode;

    @SerializedName("uniqueId")
    @Expose
    private String uniqueId;

    /**
     * The JSON key is spelled isSuccessfull and must match exactly. A body carrying only
     * statusCode leaves this flag false and errorMessage null, and a body without statusCode reads
     * 0 there.
     */
    @SerializedName("isSuccessfull")
    @Expose
    private boolean isSuccessfull;

    public String getErrorMessage() {
        return errorMessage;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public boolean isSuccessfull() {
        return isSuccessfull;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public void setSuccessfull(boolean successfull) {
        isSuccessfull = successfull;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }
}
